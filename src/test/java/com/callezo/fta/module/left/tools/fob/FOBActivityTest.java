/*
 * Exercises the FOB price calculator. An empty form is refused, four filled fields produce a
 * rounded price, and an unparsable exchange rate keeps the last price and shows a different toast.
 * The icon beside the rate field starts the exchange-rate screen.
 */
package com.callezo.fta.module.left.tools.fob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.left.tools.exchange.ExchangeRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FOBActivityTest {

    @Test
    public void calculatesFobAndLinksToRates() {
        FOBActivity activity = Robolectric.buildActivity(FOBActivity.class).setup().get();
        // Every field is still empty here, so the calculation is refused before any arithmetic is
        // done.
        Ui.click(activity.findViewById(R.id.btnCalculate));
        assertEquals("请填写完整每一栏", ShadowToast.getTextOfLatestToast());

        int[] fields = {R.id.rmb_price, R.id.exchange_rate, R.id.tax_rebate_rate, R.id.value_added_tax};
        String[] values = {"113", "6.5", "13", "13"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        // Worked numbers: 113 × (1 − 0.13 / 1.13) = 113 − 13 = 100, and 100 / 6.5 = 15.3846...,
        // shown with two decimals as 15.38.
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // 113 × (1 - 0.13 / 1.13) / 6.5
        assertEquals("15.38", ((TextView) activity.findViewById(R.id.tvNumber)).getText().toString());

        ((EditText) activity.findViewById(R.id.exchange_rate)).setText(".");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // A lone dot gets past the empty-field check but fails in the arithmetic, so this toast
        // differs from the one for blank fields.
        assertEquals("算法运算出现错误", ShadowToast.getTextOfLatestToast());
        assertEquals("15.38", ((TextView) activity.findViewById(R.id.tvNumber)).getText().toString());

        // Only the target class of the intent that the click fired is checked; the rate screen
        // itself is never built.
        Ui.click(activity.findViewById(R.id.ima_exchange_rate));
        assertEquals(ExchangeRateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
