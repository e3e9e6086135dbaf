/*
 * Stand-in for the Geetest GT3 SDK's DisplayUtils: screen size in pixels from the display metrics.
 */
package com.geetest.sdk;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
