/*
 * Drives the container calculator in Robolectric: it picks a container size, enters the cargo's
 * dimensions and count, and checks the computed figure. It then shows that input which does not
 * parse brings a toast and leaves the earlier result on screen.
 */
package com.callezo.fta.module.left.tools.container;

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
public class ContainerActivityTest {

    @Test
    public void fillsThePickedContainer() {
        // setup() takes the activity through create, start and resume, so its views exist and have
        // their listeners before the first click.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        Ui.click(activity.findViewById(R.id.llSize));
        Ui.pick(1);
        assertEquals("40尺柜", ((TextView) activity.findViewById(R.id.tvSector)).getText().toString());

        // Fields and values pair up by index, so both arrays must keep the same length and order.
        int[] fields = {R.id.etLength, R.id.etWidth, R.id.etHeight, R.id.etNumber};
        String[] values = {"1", "1", "1", "2"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        // The computation is 54.79212 × 2 = 109.58424, shown rounded to two decimals as 109.58.
        Ui.click(activity.findViewById(R.id.btnCalculate));
        // 54.79212 m³ / 1 m³ × 2
        assertEquals("109.58", ((TextView) activity.findViewById(R.id.tvResult)).getText().toString());

        // a lone dot is no number: a toast, and the last result stays
        ((EditText) activity.findViewById(R.id.etWidth)).setText(".");
        Ui.click(activity.findViewById(R.id.btnCalculate));
        assertEquals("请输入数值", ShadowToast.getTextOfLatestToast());
        assertEquals("109.58", ((TextView) activity.findViewById(R.id.tvResult)).getText().toString());
    }
}
