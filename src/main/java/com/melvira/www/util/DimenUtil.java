/*
 * Converts dp to pixels using the system density, and reports the full screen size in pixels.
 */
package com.melvira.www.util;

import android.content.res.Resources;

/**
 * Sizes from the system display metrics, so no context is needed.
 */
public class DimenUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp2pxF(dp) + 0.5f);
    }

    public static float dp2pxF(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
