/*
 * Sign-in day cell with three overlapping views, of which one is shown: the day number, a gift
 * icon, or an "already" icon. A new cell shows the day number.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;

public class SignStatusView extends DGFrameLayout {

	private TextView	dayNumberText;
	private ImageView	alreadyIcon;
	private ImageView	giftIcon;

	public SignStatusView(final Context context) {
		this(context, null);
	}

	public SignStatusView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_sign_status_view, this);
		dayNumberText = (TextView) findViewById(R.id.sign_day_number_text);
		alreadyIcon = (ImageView) findViewById(R.id.sign_day_already);
		giftIcon = (ImageView) findViewById(R.id.sign_day_gift);
		alreadyIcon.setVisibility(GONE);
		giftIcon.setVisibility(GONE);
		dayNumberText.setVisibility(VISIBLE);
	}

	public final void setDayNumber(final String dayNumber) {
		dayNumberText.setText(dayNumber);
	}

	/**
	 * Status 1 shows the day number and 2 shows the gift; any other value leaves visibility
	 * unchanged.
	 */
	public final void setStatus(final int status) {
		if (1 == status) {
			alreadyIcon.setVisibility(GONE);
			giftIcon.setVisibility(GONE);
			dayNumberText.setVisibility(VISIBLE);
		} else if (2 == status) {
			dayNumberText.setVisibility(GONE);
			alreadyIcon.setVisibility(GONE);
			giftIcon.setVisibility(VISIBLE);
		}
	}

	/**
	 * The already-signed look is reachable only here, not through setStatus.
	 */
	public final void showAlready() {
		dayNumberText.setVisibility(GONE);
		giftIcon.setVisibility(GONE);
		alreadyIcon.setVisibility(VISIBLE);
	}
}
