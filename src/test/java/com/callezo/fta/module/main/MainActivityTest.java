package com.callezo.fta.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.left.times.WorldTimeActivity;
import com.callezo.fta.module.left.tools.ToolActivity;
import com.callezo.fta.module.left.tools.container.ContainerActivity;
import com.callezo.fta.module.left.tools.exchange.ExchangeRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void leftPageOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the weather call fails without a backend: a toast, no crash
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || ((TextView) main.findViewById(R.id.tv_temperature)).length() > 0);
        assertFalse(((TextView) main.findViewById(R.id.tv_date)).getText().toString().isEmpty());
        assertEquals("北京", ((TextView) main.findViewById(R.id.tv_00)).getText().toString());

        Ui.click(main.findViewById(R.id.rl_tools));
        assertEquals(ToolActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.rl_times));
        assertEquals(WorldTimeActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.rl_exchange));
        assertEquals(ExchangeRateActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.tapRow((RecyclerView) main.findViewById(R.id.rv_tools), 3);
        assertEquals(ContainerActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.iv_share));
        assertEquals(Intent.ACTION_CHOOSER, next(main).getAction());
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
