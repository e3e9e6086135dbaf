/*
 * LinearLayout base class whose three constructors each copy the same app-wide values from SygApp
 * static fields into protected fields for subclasses. The copies are taken at construction time.
 * The assignments are repeated in every constructor, so a change to one must be made to all three.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evledex.SygApp;

public class DGLinearLayout extends LinearLayout {

	/**
	 * The construction Context, stored for subclasses.
	 */
	protected Context context;

	protected float scaledDensity;

	protected float density;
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

	public DGLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context 		= context;
		this.density 		= SygApp.uiScale;
		this.scaledDensity 	= SygApp.heightScale;
		this.screenWidth 	= SygApp.screenWidth;
		this.screenHeight 	= SygApp.screenHeight;
		this.fontScale = SygApp.screenDensity;
		this.navBarHeight = SygApp.screenDensityDpi;
	}

	public DGLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context 		= context;
		this.density 		= SygApp.uiScale;
		this.scaledDensity 	= SygApp.heightScale;
		this.screenWidth 		= SygApp.screenWidth;
		this.screenHeight 	= SygApp.screenHeight;
		this.fontScale = SygApp.screenDensity;
		this.navBarHeight = SygApp.screenDensityDpi;
	}

	public DGLinearLayout(Context context) {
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
