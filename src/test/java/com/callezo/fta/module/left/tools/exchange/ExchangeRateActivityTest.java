package com.callezo.fta.module.left.tools.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {

    @Test
    public void startsFromTheYuanAndSurvivesNoAnswer() {
        ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_currency);
        // without a backend the rates call fails with a toast; with one, the seven other currencies are listed
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        assertEquals("人民币", ((TextView) activity.findViewById(R.id.tv_currency)).getText().toString());
        assertTrue(rv.getAdapter() == null || rv.getAdapter().getItemCount() == 7);
    }
}
