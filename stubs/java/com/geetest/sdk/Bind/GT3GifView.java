/*
 * Stand-in for the Geetest GT3 SDK's GIF view used as the loading indicator. Instead of decoding a
 * GIF it shows the given drawable and keeps it turning until the view is detached.
 */
package com.geetest.sdk.Bind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class GT3GifView extends ImageView {

    public GT3GifView(Context context) {
        super(context);
    }

    public GT3GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the view before a new animation is set.
     */
    public void prepare() {
        clearAnimation();
        setImageDrawable(null);
    }

    public void setGif(int resId) {
        setImageResource(resId);
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }
}
