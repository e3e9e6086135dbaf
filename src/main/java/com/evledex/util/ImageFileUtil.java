package com.evledex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Reads pictures from local files.
 */
public final class ImageFileUtil {

    /**
     * Decodes the picture at path, or returns null when the path is empty or the file can't be
     * decoded.
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
