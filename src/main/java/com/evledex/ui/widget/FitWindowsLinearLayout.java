/*
 * Zeroes the top inset of the caller's Rect and then applies the remaining insets as LinearLayout
 * would, printing the incoming insets to standard output.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FitWindowsLinearLayout extends LinearLayout {

	public FitWindowsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		System.out.println("FitWindowsLinearLayout insets=" + insets);
		insets.top = 0;
		return super.fitSystemWindows(insets);
	}
}
