/*
 * Stand-in for the Geetest GT3 SDK's logger: writes to logcat at debug level.
 */
package com.geetest.sdk.Bind;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
