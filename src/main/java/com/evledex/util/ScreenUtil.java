package com.evledex.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evledex.SygApp;

/**
 * Screen helpers for the list and login views. Sizes and the status bar come from SystemUtil.
 */
public final class ScreenUtil {

    /**
     * Size text such as "1.50M"; null counts as 0.
     */
    public static String formatSize(Long size) {
        return SystemUtil.formatSize(size);
    }

    public static int getStatusBarHeight(Activity activity) {
        return SystemUtil.getStatusBarHeight(activity);
    }

    /**
     * True where content is drawn under a translucent status bar (Lollipop and above).
     */
    public static boolean isImmersive() {
        return SystemUtil.isAboveLollipop();
    }

    /**
     * Logs the screen metrics once and records that in the HAS_REPORTED preference.
     */
    public static void report() {
        SygApp app = SygApp.getInstance();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Log.i("ScreenUtil", "screen " + dm.widthPixels + "x" + dm.heightPixels
                + " density " + dm.density);
        PreferenceUtil.getInstance(app).applyBoolean("HAS_REPORTED", true);
    }
}
