/*
 * Detail-page title row inflated into a RelativeLayout, with its title text and arrow visibility
 * taken from XML attributes. An empty or missing title hides the text view.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;

public class ResDetailTitleItem extends RelativeLayout {

	private TextView			titleView;
	private ImageView			arrowView;
	private String				title;
	private boolean				showArrow;

	/**
	 * This constructor reads no attributes, so the title stays null (hidden) and the arrow hidden.
	 */
	public ResDetailTitleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ResDetailTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResDetailTitleItem);

			// Index 1 is the title and index 0 the arrow flag within the ResDetailTitleItem
			// styleable.
			title = a.getString(1);
			showArrow = a.getBoolean(0, false);
			a.recycle();
		}
		initViews();
	}

	/**
	 * Must run after title and showArrow are read, since it applies them once.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_resdetail_title, this);
		titleView = (TextView) findViewById(R.id.resdetail_title);
		arrowView = (ImageView) findViewById(R.id.resdetail_arraow);

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
	}
}
