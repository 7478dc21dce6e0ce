/*
 * Fills every field of the CIF form and checks the figure shown, then the toasts for an empty
 * field and for one that is not a number.
 */
package com.callezo.fta.module.left.tools.cif;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CIFActivityTest {

    @Test
    public void calculatesCifAndAsksForEveryField() {
        CIFActivity activity = Robolectric.buildActivity(CIFActivity.class).setup().get();
        // Paired by index with values below: unit price 10, amount 100, incidental 100, surcharge
        // 10, premium 1.
        int[] fields = {R.id.unit_price, R.id.amount, R.id.incidental, R.id.surcharge, R.id.premium};
        String[] values = {"10", "100", "100", "10", "1"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        // 10 × 100 + 100 = 1100, and 1 - 1.1 × 0.01 = 0.989. 1100 / 0.989 = 1112.2346…, shown to
        // two decimals.
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // (10 × 100 + 100) / (1 - 1.1 × 0.01)
        assertEquals("1112.23", ((TextView) activity.findViewById(R.id.tvNumber)).getText().toString());

        ((EditText) activity.findViewById(R.id.premium)).setText("");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // One empty field is enough to stop the calculation.
        assertEquals("请填写完整每一栏", ShadowToast.getTextOfLatestToast());

        // a lone dot passes the empty check but is no number
        ((EditText) activity.findViewById(R.id.premium)).setText(".");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // A parse failure is reported by its own toast, not as a crash.
        assertEquals("算法运算出现错误", ShadowToast.getTextOfLatestToast());
    }
}
