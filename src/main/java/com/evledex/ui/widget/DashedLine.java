/*
 * Draws a dashed line through the view's centre, vertical when the XML attribute reads "vertical"
 * and horizontal otherwise, in a fixed colour.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.evledex.R;

public class DashedLine extends View {

	private String	orientation;

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.line);
		// Index 0 of the line styleable; an absent attribute gives null, which falls to the
		// horizontal branch.
		orientation = a.getString(0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffc8c8c8);
		final Path path = new Path();
		if ("vertical".equals(orientation)) {
			// Integer division, so a 7 px wide view puts the line at x = 3.
			path.moveTo(getWidth() / 2, 0);
			path.lineTo(getWidth() / 2, getHeight());
		} else {
			path.moveTo(0, getHeight() / 2);
			path.lineTo(getWidth(), getHeight() / 2);
		}
		// 6 px dash, 10 px gap, repeated; phase 1 shifts the pattern's start by one pixel.
		PathEffect effects = new DashPathEffect(new float[] { 6, 10, 6, 10 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}

}
