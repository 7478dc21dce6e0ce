/*
 * Drives the city picker by tapping rows and checks three things: the comma-separated positions
 * stored under world_selects, the hidden tick on an unselected row, and the cities the main
 * screen's left page reads back.
 */
package com.callezo.fta.module.left.times;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldTimeActivityTest {

    @Test
    public void togglesCitiesAndSavesTheFirstFive() {
        WorldTimeActivity activity = Robolectric.buildActivity(WorldTimeActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_city);
        // The test expects positions 0 to 4 to start selected.
        Ui.tapRow(rv, 1);   // 东京 off
        Ui.tapRow(rv, 5);   // 悉尼 on
        // Selection is now 0, 2, 3, 4, 5, 6. The assertion below expects only the first five in
        // position order to be stored, dropping 6.
        Ui.tapRow(rv, 6);   // 莫斯科 on: six selected, five saved
        assertEquals("0,2,3,4,5", activity.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("world_selects", null));
        // The taps can request a new layout, and it must run before the view holder is looked up.
        Ui.layout(rv);
        // An INVISIBLE tick marks a row that is not selected.
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_select).getVisibility());

        // the left page shows the saved cities, four views each
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each saved city takes four views, so the second saved city (position 2) shows at tv_04
        // and the fifth (position 5) at tv_16.
        assertEquals("伦敦", ((TextView) main.findViewById(R.id.tv_04)).getText().toString());
        assertEquals("悉尼", ((TextView) main.findViewById(R.id.tv_16)).getText().toString());

        // turning every selected city off saves none
        for (int position : new int[]{0, 2, 3, 4, 5, 6}) {
            // Every selected position is tapped off.
            Ui.tapRow(rv, position);
        }
        // The key is expected to hold an empty string, not to be removed.
        assertEquals("", activity.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("world_selects", null));
    }
}
