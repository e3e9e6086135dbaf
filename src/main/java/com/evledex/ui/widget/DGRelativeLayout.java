/*
 * RelativeLayout base class whose three constructors each copy app-wide values from SygApp static
 * fields into protected fields for subclasses, as the frame and linear variants do.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evledex.SygApp;

public class DGRelativeLayout extends RelativeLayout {

	protected Context context;

	/**
	 * This field is static, so it is shared by all instances and subclasses, and every
	 * construction overwrites it with the current SygApp value.
	 */
	protected static float density;
	protected float scaledDensity;
	protected int screenWidth;
	protected int screenHeight;

	protected float fontScale;

	protected int navBarHeight;

	public DGRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.density = SygApp.uiScale;
		this.scaledDensity = SygApp.heightScale;
		this.screenWidth = SygApp.screenWidth;
		this.screenHeight = SygApp.screenHeight;
		this.fontScale = SygApp.screenDensity;
		this.navBarHeight = SygApp.screenDensityDpi;
	}

	public DGRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.density = SygApp.uiScale;
		this.scaledDensity = SygApp.heightScale;
		this.screenWidth = SygApp.screenWidth;
		this.screenHeight = SygApp.screenHeight;
		this.fontScale = SygApp.screenDensity;
		this.navBarHeight = SygApp.screenDensityDpi;
	}

	public DGRelativeLayout(Context context) {
		super(context);
		this.context = context;
		this.density = SygApp.uiScale;
		this.scaledDensity = SygApp.heightScale;
		this.screenWidth = SygApp.screenWidth;
		this.screenHeight = SygApp.screenHeight;
		this.fontScale = SygApp.screenDensity;
		this.navBarHeight = SygApp.screenDensityDpi;
	}
}
