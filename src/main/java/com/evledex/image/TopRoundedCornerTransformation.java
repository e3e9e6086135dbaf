/*
 * Glide transformation for avatars. It rounds the source's top-left and top-right corners by 10
 * pixels, leaves the bottom corners square, and then lays a dark left-to-right gradient over the
 * image. Callers share one instance through getInstance. The corner sizes come from the roundPx
 * array, and radius only feeds the cache id built by getId. If drawing throws, the source bitmap
 * is returned unchanged.
 */
package com.evledex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evledex.SygApp;

public final class TopRoundedCornerTransformation extends BitmapTransformation {

    private float radius = 0f;

    private TopRoundedCornerTransformation(Context context) {
        super(context);
        this.radius = 10;
    }

    /**
     * Thread-safe lazy initialization idiom
     */
    private static final class Holder {
        private static TopRoundedCornerTransformation INSTANCE =
                new TopRoundedCornerTransformation(SygApp.getInstance());
    }

    public static TopRoundedCornerTransformation getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected final Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundTopCorners(bitmapPool, toTransform);
    }

    private static Bitmap roundTopCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = pool.get(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        if (output == null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_4444);
        }
        try {
            // The array holds x/y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so only the first two corners are rounded.
            float[] roundPx = {
                    10, 10, 10, 10, 0, 0, 0, 0
            };

            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears to fully transparent, because a reused pooled bitmap may still hold earlier
            // pixels that would show outside the rounded corners.
            canvas.drawARGB(0, 0, 0, 0);
            // The grey only serves as a mask. The SRC_IN mode set below keeps the source's pixels
            // only where this path was painted.
            paint.setColor(0xff424242);
            final Path path = new Path();
            path.addRoundRect(rectF, roundPx, Path.Direction.CW);
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The gradient runs from 0x99 (153 of 255) alpha black to transparent across the left
            // half. CLAMP extends the transparent end over the right half, for example over x from
            // 50 to 100 in a 100-pixel-wide image.
            int[] lt = {
                    Color.parseColor("#99000000"), 0
            };
            paint.setShader(new LinearGradient(0.f, 0.0f, bitmap.getWidth() / 2, 0.0f, lt, null, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            path.reset();
            // Clearing the top-right pair leaves only the top-left corner rounded for the overlay.
            // The overlay is transparent on that side anyway.
            roundPx[2] = 0;
            roundPx[3] = 0;
            path.addRoundRect(rectF, roundPx, Path.Direction.CW);
            canvas.drawPath(path, paint);
            // The source stays with its owner (Glide's pool and cache), so it is not recycled here.

        } catch (Throwable e) {
            e.printStackTrace();
            output.recycle();
            output = bitmap;
        }
        return output;
    }

    @Override
    public final String getId() {
        return getClass().getName() + Math.round(radius);
    }

}
