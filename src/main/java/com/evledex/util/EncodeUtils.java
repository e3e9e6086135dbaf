package com.evledex.util;

import android.net.Uri;

/**
 * Encoding helpers.
 */
public final class EncodeUtils {

    /**
     * Decodes %XX escapes (UTF-8); text without escapes comes back unchanged, null stays null.
     */
    public static String decode(String s) {
        return Uri.decode(s);
    }
}
