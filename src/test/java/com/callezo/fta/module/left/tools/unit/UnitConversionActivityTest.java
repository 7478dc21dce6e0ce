/*
 * Walks the unit converter through a length conversion and a temperature conversion, then checks
 * how it treats text that is not a number and an empty field. The field keeps its text between
 * steps, so each pick converts whatever the field holds at that moment.
 */
package com.callezo.fta.module.left.tools.unit;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionActivityTest {

    /**
     * Set at the start of the test so that text() can read views by id.
     */
    private UnitConversionActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsLengthAndTemperature() {
        activity = Robolectric.buildActivity(UnitConversionActivity.class).setup().get();
        EditText before = (EditText) activity.findViewById(R.id.etBefore);
        Ui.click(activity.findViewById(R.id.llDetail));
        Ui.pick(3, 0, 7);   // 长度: 英寸 -> 厘米
        assertEquals("长度", text(R.id.tvType));
        assertEquals("厘米", text(R.id.tvAfterUnit));
        before.setText("2");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // 2 inches × 2.54 = 5.08 centimetres.
        assertEquals("5.08", text(R.id.tvAfter));

        before.setText("100");
        Ui.click(activity.findViewById(R.id.tvType));
        // Picking units converts at once with no button tap: 100 °C × 9 / 5 + 32 = 212.0 °F.
        Ui.pick(1, 0, 1);   // 温度: 摄氏度 -> 华氏度
        assertEquals("212.0", text(R.id.tvAfter));

        before.setText("abc");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // The invalid text is replaced by 1, and 1 °C converts to 1.8 + 32 = 33.8 °F.
        assertEquals("1", before.getText().toString());
        assertEquals("33.8", text(R.id.tvAfter));

        // digits around a letter are no number either
        before.setText("1a2");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // A number-like prefix is not enough: the whole text must parse, or it is reset to 1.
        assertEquals("1", before.getText().toString());

        // picking units with an empty field converts 1
        before.setText("");
        Ui.click(activity.findViewById(R.id.tvType));
        Ui.pick(3, 0, 7);
        // The empty field is filled with 1, so the inch-to-centimetre pick shows 1 × 2.54 = 2.54.
        assertEquals("1", before.getText().toString());
        assertEquals("2.54", text(R.id.tvAfter));
    }
}
