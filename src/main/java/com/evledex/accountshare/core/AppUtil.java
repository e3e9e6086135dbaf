package com.evledex.accountshare.core;

import android.app.Activity;
import android.content.Context;

import com.evledex.R;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.util.AppUtils;
import com.evledex.util.ToastHelper;

import java.nio.charset.Charset;

/**
 * Small helpers of the account module: network state, channel, click guard, md5 and toasts.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * True when a network is connected; otherwise the user is told so and false is returned.
     */
    public static boolean checkNetwork(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        ToastHelper.getInstance(context).showToast(R.string.toast_no_network);
        return false;
    }

    public static boolean isNetworkConnected(Activity activity) {
        return NetworkUtils.isNetworkAvailable(activity);
    }

    /**
     * The channel the app was shipped for; the stored accounts are kept per channel.
     */
    public static String getChannelId(Context context) {
        return AppUtils.getChannelCode(context);
    }

    /**
     * True for a second click within 500 ms of the last accepted one.
     */
    public static boolean isDoubleClick() {
        return AppUtils.isRapidClick();
    }

    public static String md5Hex(String text) {
        return Md5Util.md5Hex(text.getBytes(Charset.forName("UTF-8")));
    }

    public static void showToast(Activity activity, String message) {
        ToastHelper.getInstance(activity).showToast(message);
    }
}
