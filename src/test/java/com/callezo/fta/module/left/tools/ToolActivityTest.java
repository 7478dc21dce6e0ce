/*
 * Checks that each entry on the tools screen starts its own tool screen. Each click is paired by
 * index with the activity class it should start.
 */
package com.callezo.fta.module.left.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.left.tools.calculator.CalculatorActivity;
import com.callezo.fta.module.left.tools.cif.CIFActivity;
import com.callezo.fta.module.left.tools.container.ContainerActivity;
import com.callezo.fta.module.left.tools.fob.FOBActivity;
import com.callezo.fta.module.left.tools.notebook.NotebookActivity;
import com.callezo.fta.module.left.tools.unit.UnitConversionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

    @Test
    public void eachEntryStartsItsTool() {
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class).setup().get();
        // Same order as tools below. Entry i should start tools[i].
        int[] entries = {R.id.ll_calculator, R.id.ll_cif, R.id.ll_fob, R.id.ll_container,
                R.id.ll_unit_conversion, R.id.ll_notebook};
        Class<?>[] tools = {CalculatorActivity.class, CIFActivity.class, FOBActivity.class,
                ContainerActivity.class, UnitConversionActivity.class, NotebookActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Ui.click also idles the main looper, so any posted start has run before the check.
            Ui.click(activity.findViewById(entries[i]));
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the start its own click caused.
            assertEquals(tools[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
