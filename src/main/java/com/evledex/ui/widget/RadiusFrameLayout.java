/*
 * Clips the frame layout and all its children to a rounded rectangle whose corner radii come from
 * RadiusUtils, which also carries the radii through saved instance state.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadiusFrameLayout extends FrameLayout {

	private RadiusUtils radiusUtils;

	public RadiusFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		radiusUtils = new RadiusUtils(context, attrs);
		// Turns off the skip-draw path that ViewGroups take when they draw nothing, so the
		// overridden draw runs and the clip applies.
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The clip rectangle follows the view's size.
		radiusUtils.setBounds(w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving and restoring the canvas limits the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(radiusUtils.getClipPath());
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return radiusUtils.saveState(super.onSaveInstanceState());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(radiusUtils.restoreState(state));
		// Rebuilds the bounds from the current size after the radii are restored.
		radiusUtils.setBounds(getWidth(), getHeight());
	}
}
