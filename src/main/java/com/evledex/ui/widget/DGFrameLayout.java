/*
 * FrameLayout base class whose every constructor calls initSizes, which copies app-wide values
 * from SygApp static fields into protected fields for subclasses. The copies are taken at
 * construction, so a later change to a SygApp field is not seen by an existing view.
 */
package com.evledex.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evledex.SygApp;

public class DGFrameLayout extends FrameLayout {

    /**
     * The construction Context, stored for subclasses.
     */
    protected Context context;

    protected float density;

    protected float scaledDensity;
    /**
     *  屏幕的宽度
     */
    protected int screenWidth;
    /**
     *  屏幕的高度
     */
    protected int screenHeight;

    protected float fontScale;

    protected int navBarHeight;

    public DGFrameLayout(Context context) {
        super(context);
        initSizes(context);
    }
    public DGFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public DGFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, which is the reason for
     * this annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DGFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSizes(context);
    }

    /**
     * Each field takes the SygApp field assigned to it here. Subclasses should read these
     * protected copies rather than assume a different source.
     */
    private void initSizes(Context context) {
        this.context = context;
        this.density = SygApp.uiScale;
        this.scaledDensity = SygApp.heightScale;
        this.screenWidth = SygApp.screenWidth;
        this.screenHeight = SygApp.screenHeight;
        this.fontScale = SygApp.screenDensity;
        this.navBarHeight = SygApp.screenDensityDpi;
    }
}
