package com.evledex.account;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.evledex.SygApp;
import com.evledex.image.TopRoundedCornerTransformation;

/**
 * Shapes a picture the way avatars are shown everywhere else (ImageLoader.displayAvatar), so a
 * freshly picked avatar looks the same before it is loaded from the server.
 */
public final class AvatarBitmapHelper {

    private AvatarBitmapHelper() {
    }

    /**
     * Returns the shaped avatar, or null for a null picture.
     */
    public static Bitmap createAvatar(Bitmap source) {
        if (source == null) {
            return null;
        }
        BitmapPool pool = Glide.get(SygApp.getInstance()).getBitmapPool();
        Resource<Bitmap> avatar = TopRoundedCornerTransformation.getInstance().transform(
                BitmapResource.obtain(source, pool), source.getWidth(), source.getHeight());
        return avatar.get();
    }
}
