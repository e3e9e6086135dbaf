/*
 * Reads corner radii from the RadiusView attributes, builds a rounded-rectangle clip path for a
 * given size, and stores the radii in a Bundle around the parent's saved state. setBounds must run
 * before getClipPath, because the path is built from the stored bounds.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.evledex.R;

public class RadiusUtils {

	private RectF bounds;
	private float topLeftRadius, bottomLeftRadius, topRightRadius, bottomRightRadius;
	private float radius;
	private float[] radii;
	private Path path;

	public RadiusUtils(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusView);
			topLeftRadius = a.getDimension(2, 0);
			bottomLeftRadius = a.getDimension(1, 0);
			topRightRadius = a.getDimension(4, 0);
			bottomRightRadius = a.getDimension(3, 0);
			radius = a.getDimension(0, 0);
			a.recycle();
			// A nonzero single radius overrides all four corners; for example, a radius of 8 makes
			// every corner 8.
			if (radius != 0) {
				topLeftRadius = radius;
				bottomLeftRadius = radius;
				topRightRadius = radius;
				bottomRightRadius = radius;
			}
		}
		// Path.addRoundRect reads x and y radius pairs clockwise from the top-left, so each corner
		// fills two equal slots.
		radii = new float[8];
		radii[0] = radii[1] = topLeftRadius;
		radii[2] = radii[3] = topRightRadius;
		radii[4] = radii[5] = bottomRightRadius;
		radii[6] = radii[7] = bottomLeftRadius;
		path = new Path();
	}

	public final void setBounds(int w, int h) {
		bounds = new RectF(0, 0, w, h);
	}

	public final Path getClipPath() {
		// The same Path is reset and reused on every call.
		path.reset();
		path.addRoundRect(bounds, radii, Path.Direction.CW);
		return path;
	}

	public final Parcelable saveState(Parcelable superState) {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("super_data", superState);
		bundle.putFloatArray("data_radii", radii);
		return bundle;
	}

	public final Parcelable restoreState(Parcelable state) {
		// Expects the Bundle that saveState returned. The saved radii replace the current ones,
		// and the corner fields are refreshed from them.
		Bundle bundle = (Bundle) state;
		radii = bundle.getFloatArray("data_radii");
		if (radii != null) {
			topLeftRadius = radii[0];
			topRightRadius = radii[2];
			bottomRightRadius = radii[4];
			bottomLeftRadius = radii[6];
		}
		return bundle.getParcelable("super_data");
	}
}
