/*
 * Glide transformation that paints the source bitmap, through a clamped BitmapShader, as a rounded
 * rectangle with 10-pixel corners onto a same-size ARGB_4444 bitmap. Only pixels inside the
 * rounded rectangle are drawn. outWidth and outHeight are ignored, so the result keeps the
 * source's dimensions.
 */
package com.evledex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evledex.SygApp;

public final class RoundedCornerTransformation extends BitmapTransformation {

    private float radius = 0f;

    private RoundedCornerTransformation(Context context) {
        super(context);
        this.radius = 10;
    }

    @Override
    public final String getId() {
        // The cache key joins the class name with the rounded radius, for example the class name
        // followed by "10". Glide therefore keeps separate cached results for each radius.
        return getClass().getName() + Math.round(radius);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null)
            return null;

        // A pooled bitmap of the same size is reused when one is available; otherwise a new one is
        // allocated.
        Bitmap target = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_4444);
        if (target == null)
            target = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, (float) toTransform.getWidth(), (float) toTransform.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return target;
    }

    /**
     * Thread-safe lazy initialization idiom
     */
    static final class Holder {
        /**
         * Built on first access to Holder from the application context. ImageLoader reads this
         * field directly, so there is no getter.
         */
        static RoundedCornerTransformation INSTANCE =
                new RoundedCornerTransformation(SygApp.getInstance());
    }

}
