/*
 * Covers both pages of the main screen. The left page is checked once without a backend, where the
 * weather request must end in a toast and not a crash, and once with one, where the weather fields
 * fill in and a signed-in member's unknown city is refused. Its entries are checked by the screens
 * they start. The right page is checked for its four filter labels and for an overlay that later
 * visits never show again, even from a new activity. next() takes started intents in order, so
 * each click is paired with exactly one read.
 */
package com.callezo.fta.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callezo.fta.Backend;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void leftPageOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the weather call fails without a backend: a toast, no crash
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || ((TextView) main.findViewById(R.id.tv_temperature)).length() > 0);
        // The date is filled locally, so it shows whether or not the weather request succeeded.
        assertFalse(((TextView) main.findViewById(R.id.tv_date)).getText().toString().isEmpty());
        assertEquals("北京", ((TextView) main.findViewById(R.id.tv_00)).getText().toString());

        // Each click is followed by one next() call, which takes that click's intent off the queue
        // before the following click.
        Ui.click(main.findViewById(R.id.rl_tools));
        assertEquals(ToolActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.rl_times));
        assertEquals(WorldTimeActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.rl_exchange));
        assertEquals(ExchangeRateActivity.class.getName(), next(main).getComponent().getClassName());
        // Position 3 of the tool list is expected to start the container calculator.
        Ui.tapRow((RecyclerView) main.findViewById(R.id.rv_tools), 3);
        assertEquals(ContainerActivity.class.getName(), next(main).getComponent().getClassName());
        Ui.click(main.findViewById(R.id.iv_share));
        // Sharing goes through a system chooser, so only the intent's action is checked, not a
        // target class.
        assertEquals(Intent.ACTION_CHOOSER, next(main).getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the tools start just above the bottom of the screen
    public void leftPageShowsTheWeatherOfItsCity() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView temperature = (TextView) main.findViewById(R.id.tv_temperature);
        Ui.waitFor(() -> temperature.length() > 0);
        // The temperature must be a whole number, possibly negative, followed by the Celsius sign.
        assertTrue(temperature.getText().toString().matches("-?\\d+℃"));
        assertTrue(((TextView) main.findViewById(R.id.tv_wind)).getText().toString().endsWith("级"));
        // The weather label and the six fields tv_0 to tv_5 must all be non-empty.
        for (int id : new int[]{R.id.tv_weather, R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5}) {
            assertFalse(((TextView) main.findViewById(id)).getText().toString().isEmpty());
        }
        Ui.settle();
        // on the default screen all six tools are laid out, so each can be scrolled to
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_tools)).getChildCount());
        // signed in, the page asks for the member's city: one the stand-in does not know is refused
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("userData", "{\"id\":1,\"city\":\"火星\"}").commit();
        // The first activity was built before the member was written, so a second one is built to
        // read the signed-in state.
        Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitFor(() -> "未找到该城市".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightPageShowsTheBoardAndItsOverlayOnlyOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        // The overlay is checked right after the board page first shows.
        pager.setCurrentItem(1);
        Ui.settle();
        assertEquals("需求类型", ((TextView) main.findViewById(R.id.tv_requirement)).getText().toString());
        assertEquals("行业分类", ((TextView) main.findViewById(R.id.tv_industry)).getText().toString());
        assertEquals("所在地区", ((TextView) main.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("排序选择", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());
        // The latest popup the application has shown is taken to be the overlay.
        PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(overlay.isShowing());
        Ui.click(overlay.getContentView());
        assertFalse(overlay.isShowing());

        // Leaving and returning, and then a fresh activity showing the board, must open no new
        // popup, so the latest popup stays the very same object.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.vp_main)).setCurrentItem(1);
        Ui.settle();
        assertSame(overlay, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Takes the next intent the activity started off Robolectric's queue, returning null once none
     * is left.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
