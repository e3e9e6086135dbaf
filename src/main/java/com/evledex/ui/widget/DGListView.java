/*
 * ListView subclass with only the constructors that take attributes. Its
 * computeVerticalScrollOffset override is public but returns ListView's value unchanged.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DGListView extends ListView {


	public DGListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DGListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
}
