package com.evledex.libcore.util;

import android.os.Build;

import com.evledex.SygApp;

/**
 * Platform-version and device flags.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBean() {
        return isJellyBeanOrLater();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrAbove() {
        return isLollipopOrLater();
    }

    /**
     * From Lollipop on the toolbar casts its own shadow, so the divider view under it stays hidden.
     */
    public static boolean isActionBarDividerHidden() {
        return isLollipopOrLater();
    }

    /**
     * Compact mode: the web view allows mixed content and the toolbar has no divider. Both need
     * Lollipop.
     */
    public static boolean isCompactMode() {
        return isLollipopOrLater();
    }

    /**
     * Before Honeycomb fragment state saved by the activity is not restored reliably, so the
     * activity's super call is skipped there.
     */
    public static boolean skipsInstanceStateSave() {
        return !isHoneycombOrLater();
    }

    /**
     * The tablet flag that SygApp works out from the screen diagonal at start.
     */
    public static boolean isTablet() {
        return SygApp.isTablet;
    }
}
