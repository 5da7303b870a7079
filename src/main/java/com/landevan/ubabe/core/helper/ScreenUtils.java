/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package com.landevan.ubabe.core.helper;

import android.content.Context;

/**
 * Screen size and unit helpers.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * dp to pixels at the screen's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 15dp at density 1.5 is 22.5, which rounds to 23 px.
        return Math.round(dp * density);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
