package com.evledex.util;

import android.os.SystemClock;

/**
 * Keeps the time of the last handled list click.
 */
public final class ClickUtil {

    private static long lastClickTime;

    /**
     * Records that a click is being handled now.
     */
    public static void notifyClick() {
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
