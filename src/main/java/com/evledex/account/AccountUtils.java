package com.evledex.account;

import android.graphics.Bitmap;

import com.evledex.util.ImageFileUtil;

/**
 * Account helpers for the personal centre.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * Loads the avatar picture stored at path, shaped like the other avatars; null when it
     * cannot be read.
     */
    public static Bitmap toBitmap(String path) {
        return AvatarBitmapHelper.createAvatar(ImageFileUtil.loadBitmap(path));
    }
}
