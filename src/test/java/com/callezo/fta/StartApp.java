/*
 * Opens the app the way its launcher would and writes images of it. The launcher activity is
 * looked up in the package manager's launch intent for this package and driven through
 * Robolectric's setup. save() measures and lays out the decor view at full display size, draws it
 * into an ARGB bitmap and writes a PNG. printTexts walks the view tree depth-first and prints each
 * visible, non-empty TextView, buttons and edit fields included.
 */
package com.callezo.fta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the backend stand-in, then the app as its launcher does; saves the first screen to
 * target/screen.png and prints its texts; then swipes to the right page and saves it to
 * target/screen-right.png. Not a test: run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so the screen's first requests already have something to answer them.
        Backend.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The class is taken from the manifest's launcher entry, so the run follows whatever
        // activity the app declares there.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Lets the first network answers and posted work reach the screen before it is captured.
        Ui.settle();

        View decor = activity.getWindow().getDecorView();
        save(decor, "target/screen.png");
        System.out.println("Started " + main.getName() + "; screen saved to target/screen.png");
        printTexts(decor);

        // the second page, as a swipe shows it
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        // false skips the scroll animation, so the page is already in place when captured.
        pager.setCurrentItem(1, false);
        Ui.settle();
        save(decor, "target/screen-right.png");
        System.out.println("Swiped to the right page; screen saved to target/screen-right.png");
    }

    private static void save(View decor, String path) throws Exception {
        // Display metrics give the full-screen size used both for layout and for the bitmap.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY forces the decor to fill the screen, whatever its views ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing requires the measure and layout above. Without them an unlaid view could have
        // zero size and draw nothing.
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Hidden or empty text views fall to the next branch, and since TextView is not a
        // ViewGroup they print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
