/*
 * Runs the notebook list and its detail screen together. The list controller stays open for the
 * whole test, and each detail screen is built from the intent the list fired, filled in and
 * closed. After every close the list is paused and resumed, and its rows are then reread. The test
 * ends by checking storage through the DAO as well as the screen, so order, edits and deletions
 * are checked in both places.
 */
package com.callezo.fta.module.left.tools.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.database.NotebookDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotebookActivityTest {

    /**
     * Kept as a controller rather than an activity, so that detail() can drive the list through
     * pause and resume.
     */
    private ActivityController<NotebookActivity> list;

    /** Opens the detail screen the list asked for, types text and taps the given control. */
    private void detail(String text, int control) {
        // Consumes the intent fired by the latest tap on the list, so each detail() call must
        // follow exactly one tap that starts a screen.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        NotebookDetailActivity detail = Robolectric.buildActivity(NotebookDetailActivity.class, intent).setup().get();
        if (text != null) {
            ((EditText) detail.findViewById(R.id.et_content)).setText(text);
        }
        Ui.click(detail.findViewById(control));
        // The chosen control must close the detail screen, and a save or delete that leaves it
        // open fails here.
        assertTrue(detail.isFinishing());
        // Pausing and resuming gives the list its chance to reload what the detail screen changed
        // before any row is read.
        list.pause().resume();
    }

    private String row(int position) {
        RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.rv_notebook);
        // Lays out the list so that view holders exist for the positions read below, since
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        Ui.layout(rv);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void addsEditsAndDeletesNotes() {
        list = Robolectric.buildActivity(NotebookActivity.class).setup();
        Ui.click(list.get().findViewById(R.id.iv_right));
        detail("first", R.id.tv_right);
        Ui.click(list.get().findViewById(R.id.iv_right));
        detail("second", R.id.tv_right);
        // The note added later heads the list, so rows read newest first.
        assertEquals("second", row(0));
        assertEquals("first", row(1));

        Ui.tapRow((RecyclerView) list.get().findViewById(R.id.rv_notebook), 1);
        detail("first, edited", R.id.tv_right);
        // Row 0 is still the second note. The bin control is tapped with no text typed, and that
        // deletes it.
        Ui.tapRow((RecyclerView) list.get().findViewById(R.id.rv_notebook), 0);
        detail(null, R.id.iv_ashcan);

        // Read straight from storage, so the check does not rest on the list's own copy.
        List<Notebook> kept = new NotebookDao(list.get()).queryNotebooks();
        assertEquals(1, kept.size());
        assertEquals("first, edited", kept.get(0).content);
        assertEquals("first, edited", row(0));
    }
}
