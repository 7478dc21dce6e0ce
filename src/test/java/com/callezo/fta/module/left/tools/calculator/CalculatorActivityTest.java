/*
 * Presses the calculator's keys and reads the main display after each batch, covering operator
 * precedence, division by zero, sign change and memory keys.
 */
package com.callezo.fta.module.left.tools.calculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * Set in the test and read by press().
     */
    private CalculatorActivity activity;

    /**
     * Clicks each key in order, then returns what the main display shows.
     */
    private String press(int... keys) {
        for (int key : keys) {
            Ui.click(activity.findViewById(key));
        }
        return ((TextView) activity.findViewById(R.id.tv_show)).getText().toString();
    }

    @Test
    public void calculatesWithKeys() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // 12 + 3 × 2 gives 18, not 30, so multiplication is applied before addition.
        assertEquals("18", press(R.id.ivOne, R.id.ivTwo, R.id.ivAdd, R.id.ivThree, R.id.ivMultiply,
                R.id.ivTwo, R.id.ivEqual));
        // The upper line keeps the whole expression, with = appended.
        assertEquals("12+3×2=", ((TextView) activity.findViewById(R.id.tv_showtop)).getText().toString());
        // 1 ÷ 0 is shown as ∞, not as an error.
        assertEquals("∞", press(R.id.ivOne, R.id.ivDivision, R.id.ivZero, R.id.ivEqual));
        // after ∞ the next key starts from 0
        assertEquals("5", press(R.id.ivFive));
        // sign key, then a sum with the negative result
        assertEquals("-12", press(R.id.ivCtt, R.id.ivOne, R.id.ivTwo, R.id.ivCvgg, R.id.ivEqual));
        // The sum continues from the shown -12: -12 + 3 = -9.
        assertEquals("-9", press(R.id.ivAdd, R.id.ivThree, R.id.ivEqual));
        // memory: M+ adds the value, MR shows the total
        press(R.id.ivCtt, R.id.ivFive, R.id.ivMAdd, R.id.ivTwo, R.id.ivMAdd, R.id.ivCtt);
        // 5 + 2 = 7 is recalled in decimal form, 7.0.
        assertEquals("7.0", press(R.id.ivMr));
        // M+ and M- of ∞ leave the total as it was
        press(R.id.ivCtt, R.id.ivOne, R.id.ivDivision, R.id.ivZero, R.id.ivMAdd);
        press(R.id.ivCtt, R.id.ivOne, R.id.ivDivision, R.id.ivZero, R.id.ivMReduce);
        assertEquals("7.0", press(R.id.ivMr));
    }
}
