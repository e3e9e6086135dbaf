/*
 * Day cell with a title, award icon, signed mark and prompt text, configured from XML attributes
 * and then switched between states by its callers. The constructor reads a title resource and a
 * final-style flag. Final style swaps in other background, award and mark drawables and hides the
 * prompt. After that, showPrompt, showSignedMark and showSignedDone choose between the prompt and
 * the signed mark.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.ui.widget.DGFrameLayout;

public class SignDaysItem extends DGFrameLayout {
	@StringRes private int titleRes;
	private boolean finalStyle;
	
	private RelativeLayout bgLayout;
	private ImageView awardIcon;
	private ImageView signedMark;
	private TextView promptText;

	public SignDaysItem(Context context) {
		this(context, null);
	}

	public SignDaysItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SignDaysItem);
			// Index 1 of the styleable is the final-style flag and index 0 the title, defaulting
			// to sign_day_one; without attrs titleRes stays 0 and the layout's own title text is
			// kept.
			finalStyle = ta.getBoolean(1, false);
			titleRes = ta.getResourceId(0, R.string.sign_day_one);
			ta.recycle();
		}
		View content = View.inflate(context, R.layout.item_sign_days, this);
		TextView title = (TextView) content.findViewById(R.id.sign_days_title);
		bgLayout = (RelativeLayout) content.findViewById(R.id.sign_days_bg);
		awardIcon = (ImageView) content.findViewById(R.id.sign_days_award_type);
		signedMark = (ImageView) content.findViewById(R.id.sign_days_signed);
		promptText = (TextView) content.findViewById(R.id.sign_days_prompt);
		
		if(titleRes != 0) {
			title.setText(titleRes);
		}
		if(finalStyle) {
			bgLayout.setBackgroundResource(R.drawable.sign_days_bg_v);
			awardIcon.setImageResource(R.drawable.sign_award_final);
			signedMark.setImageResource(R.drawable.sign_mark_v);
			promptText.setVisibility(View.GONE);
		}
	}

	// Award type 1 is gold, anything else is a coupon
	public final void setAwardType(int awardType) {
		// On a final-style item this replaces the final award drawable set in the constructor.
		awardIcon.setImageResource(awardType == 1 ?
				R.drawable.sign_award_gold : R.drawable.sign_award_coupon);
	}
	
	/**
	 * Unlike the other two states, this also changes the background and disables the view;
	 * showPrompt and showSignedMark undo neither change.
	 */
	public final void showSignedDone() {
		bgLayout.setBackgroundResource(R.drawable.sign_days_bg_r);
		signedMark.setVisibility(View.VISIBLE);
		promptText.setVisibility(View.GONE);
		setEnabled(false);
	}
	
	public final void showPrompt() {
		signedMark.setVisibility(View.GONE);
		promptText.setVisibility(View.VISIBLE);
	}
	
	public final void showSignedMark() {
		signedMark.setVisibility(View.VISIBLE);
		promptText.setVisibility(View.GONE);
	}
}
