package com.callezo.fta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as a user does: wait for answers, tap rows, pick in the picker dialog. */
public final class Ui {

    /** The screens started through start(); closeScreens() destroys them. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private Ui() {
    }

    /** Starts the screen the intent names and shows it, as the app would. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    /** Destroys the screens start() showed, which stops their countdowns; for a test's @After. */
    public static void closeScreens() {
        for (ActivityController<?> screen : SCREENS) {
            // The steps run in the order the system uses.
            screen.pause().stop().destroy();
        }
        // The list is static and outlives a test, so it is emptied for the next one.
        SCREENS.clear();
    }

    /** Runs the main looper (and Picasso's delayed deliveries) until condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, because background threads such as network calls run in
        // real time while the looper's clock stands still.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each round moves the looper's clock 100 ms, so delayed posts come due although
                // little real time passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within 10 s");
                }
                // The real pause gives other threads time to deliver.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // This is rethrown unwrapped so the timeout message stays readable.
            throw e;
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep become test failures.
            throw new AssertionError(e);
        }
    }

    /** Lets pending work settle: network answers and the main looper, for about half a second. */
    public static void settle() {
        // Ten rounds give 1 s of looper time and about 0.5 s of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        // Runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at adapter position (the row must be laid out). */
    public static void tapRow(RecyclerView rv, int position) {
        touchRow(rv, position, 0);
    }

    /** Presses the row at adapter position long enough to count as a long press. */
    public static void longPressRow(RecyclerView rv, int position) {
        // 1000 ms is longer than the detector's long-press timeout.
        touchRow(rv, position, 1000);
    }

    private static void touchRow(RecyclerView rv, int position, long holdMillis) {
        // Rows have no positions before layout, and the lookup below would then find no holder.
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        View row = holder.itemView;
        // This is the row's centre in RecyclerView coordinates, which findChildViewUnder expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMillis > 0) {
            // Moving the looper's clock fires the detector's long-press message before the up
            // event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        long up = SystemClock.uptimeMillis();
        // The up event reuses the down time, so the pair forms one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the adapter makes for position, bound afresh (whether or not it is on screen). */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // The new holder is not attached to rv, so this works for rows off screen. position must
        // be below the adapter's item count.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Gives a view (and its children) a size on a 480 x 800 screen when it has none yet. */
    public static void layout(View view) {
        // isLayoutRequested also triggers a fresh pass for a view with pending changes, such as
        // after adapter updates.
        if (view.getWidth() == 0 || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            // The size is a fixed 480 x 800 whatever the display metrics say.
            view.layout(0, 0, 480, 800);
        }
    }

    /** In the picker dialog shown last, chooses the item at index on each level in turn, then confirms. */
    public static void pick(int... indexes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no picker is shown");
        }
        View root = dialog.getWindow().getDecorView();
        for (int level = 0; level < indexes.length; level++) {
            // Levels are tagged picker_level_1, picker_level_2 and so on. Levels beyond the given
            // indexes stay untouched, and a missing level throws.
            ListView lv = (ListView) root.findViewWithTag("picker_level_" + (level + 1));
            // The index is passed as both position and id.
            lv.performItemClick(null, indexes[level], indexes[level]);
        }
        // The dialog is confirmed even when no index is given.
        root.findViewWithTag("picker_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
