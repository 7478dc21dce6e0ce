package com.callezo.library.utils;

import android.app.Activity;

public class DimenUtils {

    /** Width of the screen in pixels. */
    public static int screenWidth(Activity activity) {
        // This follows the current orientation, so it changes when the screen rotates.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
