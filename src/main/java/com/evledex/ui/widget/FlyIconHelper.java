/*
 * Animates a copy of a tapped image flying from its screen position to a shared anchor view, drawn
 * in a full-screen overlay window added through the WindowManager. The anchor and its cached
 * screen location are static, so one setAnchorView call serves every instance, while each instance
 * owns its overlay layer, copied image and animating flag. startFlyAnimation does nothing until an
 * anchor is set. It places the copy over the source, adds the overlay, runs the flight and removes
 * the overlay when the animation ends.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evledex.R;
import com.evledex.SygApp;

import java.lang.ref.WeakReference;

/**
 * 点击效果，图标飞向目标视图的动画
 */
public final class FlyIconHelper {

    /**
     * Taken on each start and reused in onAnimationEnd to remove the overlay.
     */
    WindowManager windowManager;

    /**
     * Inflated on the first start and reused; it is added and removed once per flight.
     */
    RelativeLayout layer;

    /**
     * Blocks a new flight on this instance until the running one ends.
     */
    boolean animating;

    private WindowManager.LayoutParams layoutParams;

    private int[] sourceLocation = new int[2];

    /**
     * Screen position of the anchor, shared by all instances and reused across flights instead of
     * being read each time.
     */
    private static int[] anchorLocation;
    private static View anchorView;
    /**
     * Lets the attach listener recognise the anchor after anchorView was cleared on detach.
     */
    private static WeakReference<View> anchorRef;

    // Drops the anchor while its view is detached and restores it when it is attached again.
    private static final View.OnAttachStateChangeListener ANCHOR_ATTACH_LISTENER =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (anchorView == null && anchorRef != null && anchorRef.get() == v) {
                        anchorView = v;
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (anchorView == v) {
                        anchorView = null;
                    }
                }
            };

    private ImageView sourceImage;
    private ImageView floatImage;

    /**
     * Passing null clears the anchor and disables flights, but the cached location is kept.
     */
    public static void setAnchorView(View anchorView) {
        FlyIconHelper.anchorView = anchorView;
        anchorRef = anchorView == null ? null : new WeakReference<View>(anchorView);
        if (anchorView != null) {
            // Removing before adding keeps the listener registered only once when the same view is
            // set again.
            anchorView.removeOnAttachStateChangeListener(ANCHOR_ATTACH_LISTENER);
            anchorView.addOnAttachStateChangeListener(ANCHOR_ATTACH_LISTENER);
        }
        // The location is read again only when none is cached or a coordinate is 0, e.g. before
        // layout. Once both are non-zero, the cached value stays, even for a later anchor view.
        if (FlyIconHelper.anchorView != null
                && (anchorLocation == null || anchorLocation[0] == 0 ||
                anchorLocation[1] == 0)) {
            anchorLocation = new int[2];
            FlyIconHelper.anchorView.getLocationOnScreen(anchorLocation);
        }
    }

    public final void startFlyAnimation(Context context, ImageView sourceImage) {
        // Returns silently while a flight runs or when an input or the anchor is missing; a source
        // without a drawable returns after being stored.
        if (animating || context == null || sourceImage == null || anchorView == null) {
            return;
        }
        this.sourceImage = sourceImage;
        Drawable drawable = sourceImage.getDrawable();
        if (drawable == null) {
            return;
        }
        sourceImage.getLocationOnScreen(sourceLocation);
        if (layer == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Not focusable, so the overlay does not take key focus from the app window.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layer = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.winlayer, null);

            floatImage = (ImageView) layer.findViewById(R.id.image);
        }
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        ((RelativeLayout.LayoutParams) floatImage.getLayoutParams()).leftMargin = sourceLocation[0];
        ((RelativeLayout.LayoutParams) floatImage.getLayoutParams()).topMargin = sourceLocation[1] - SygApp.reserved;
        // Together with the margins above, this lays the copy over the source image; the top
        // margin subtracts SygApp.reserved from the screen y.
        floatImage.getLayoutParams().width = this.sourceImage.getWidth();
        floatImage.getLayoutParams().height = this.sourceImage.getHeight();
        floatImage.setImageDrawable(drawable);


        floatImage.setAlpha(255);
        windowManager.addView(layer, layoutParams);
        // Set right after the overlay is added, so onAnimationEnd knows it must remove it.
        animating = true;
        if (anchorLocation == null) {
            anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
        }
        // Moves the copy's centre onto the anchor's centre. Anchor at (900,100) sized 80 by 80 and
        // source at (200,1000) sized 120 by 120 give targetX 900+40-60-200=680 and targetY
        // 1000+60-40-100=920, i.e. 920 px upward.
        int targetX = anchorLocation[0] + anchorView.getWidth() / 2 - this.sourceImage.getWidth() / 2 - sourceLocation[0];
        int targetY = sourceLocation[1] + this.sourceImage.getHeight() / 2 - anchorView.getHeight() / 2 - anchorLocation[1];

        // targetY counts upward, hence the negation. The 600 ms translation joins the set from
        // R.anim.flow_icon_out, which must be an AnimationSet or the cast fails.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, targetX, 0, -targetY);
        translateAnimation.setDuration(600);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.flow_icon_out);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Clears the flag before removal, and an exception from removeView is printed
                    // and not rethrown.
                    if (animating) {
                        animating = false;
                        windowManager.removeView(layer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        floatImage.startAnimation(animationSet);
    }
}
