/*
 * Volley NetworkImageView under this name, adding only the three standard constructors so it can
 * be built from XML or code.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class DGImageView extends NetworkImageView{

	public DGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DGImageView(Context context) {
		super(context);
	}


}
