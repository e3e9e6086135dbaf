/*
 * Keeps a checked flag on a LinearLayout and exposes it as state_checked in the drawable state, so
 * state-list backgrounds react to it. setChecked also pushes the same value down to each direct
 * child that implements Checkable.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean						checked	= false;

	/**
	 * Single state merged into the view's drawable state while checked.
	 */
	private static final int[]			CHECKED_STATE_SET	= { android.R.attr.state_checked };

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Makes the framework call onCreateDrawableState again so the background reflects the new
		// value.
		refreshDrawableState();
		final int childCount = getChildCount();
		// Only direct children are updated; nested Checkables are reached only if their parent
		// forwards the value.
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof Checkable) {
				((Checkable) view).setChecked(checked);
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(final int extraSpace) {
		// The extra slot reserves room in the array for state_checked, which mergeDrawableStates
		// writes into.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void toggle() {
		this.checked = !checked;
	}

}
