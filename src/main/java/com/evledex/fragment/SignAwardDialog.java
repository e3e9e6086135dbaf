/*
 * Shows the reward for the seventh sign-in day in a centered, transparent dialog whose background
 * image spins while it is visible. The caller must pass a SignResultTO through setSignResult
 * before the view is created. onCreateView picks a layout by reward type and fills in either a
 * red-packet amount or voucher details. onStart sizes the window and starts a fresh rotation each
 * time, onStop cancels it, and the close button dismisses the dialog.
 */
package com.evledex.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.SignResultTO;

import java.text.DecimalFormat;

/**
 * 签到福利.
 */

public final class SignAwardDialog extends DialogFragment implements View.OnClickListener {
  private Context context;
  private View rootView;
  /**
   * Set only through setSignResult and not stored in arguments. A dialog recreated by the system
   * therefore has it null and dismisses itself in onCreateView.
   */
  private SignResultTO signResult;

  private ImageView bgImage;
  private ObjectAnimator rotateAnimator;

  public SignAwardDialog() {
  }

  public static SignAwardDialog newInstance() {
    return new SignAwardDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    context = getContext();
    if (signResult != null) {
      // 第七天奖励类型：1 红包，2、3 代金券
      int seventhRewardType = signResult.getSeventhRewardType();
      // Type 1 uses the second layout, and types 2 and 3 share the first. Any other type leaves
      // rootView unchanged, which is null on first creation.
      if (seventhRewardType == 1) {
        rootView = inflater.inflate(R.layout.fragment_sign_award_dialog2, null);
      } else if (seventhRewardType == 2
              || seventhRewardType == 3) {
        rootView = inflater.inflate(R.layout.fragment_sign_award_dialog, null);
      }
      if (rootView != null) {
        rootView.findViewById(R.id.sign_award_close_btn).setOnClickListener(this);
        bgImage = (ImageView) rootView.findViewById(R.id.sign_award_bg);
        int type = signResult.getSeventhRewardType();
        if (type == 1) {
          TextView awardAmount = (TextView) rootView.findViewById(R.id.sign_award_amount);
          // The pattern "#0.00" always prints two decimals and at least one integer digit, so 5
          // becomes "5.00" and 0.5 becomes "0.50".
          DecimalFormat df = new DecimalFormat("#0.00");
          //红包金额保留两位小数
          awardAmount.setText(df.format(signResult.getSeventhRedMoney()));
          TextView awardTips = (TextView) rootView.findViewById(R.id.sign_award_tips);
          awardTips.setText(Html.fromHtml(getString(R.string.sign_award_check_tips)));
        } else if (type == 2
                || type == 3) {
          // A voucher-type result with no voucher object keeps the layout's default texts.
          if (signResult.getSeventhVoucher() != null) {
            TextView awardAmount = (TextView) rootView.findViewById(R.id.sign_award_amount);
            DecimalFormat df = new DecimalFormat("#0.00");
            //代金券金额保留两位小数
            awardAmount.setText(df.format(signResult.getSeventhVoucher().getAmount()));
            TextView awardName = (TextView) rootView.findViewById(R.id.sign_award_name);
            awardName.setText(signResult.getSeventhVoucher().getName());
            TextView awardUseLimit = (TextView) rootView.findViewById(R.id.sign_award_use_limit);
            awardUseLimit.setText(signResult.getSeventhVoucher().getRuleContent());
          }
        }
      }
      // A view from an earlier call may still be attached to its old container. Detaching it first
      // lets the dialog attach it again.
      ViewGroup parent = rootView == null ? null : (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      return rootView;
    }
    // With no sign result the dialog closes at once, and the returned view is whatever the field
    // currently holds.
    dismiss();
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() != null) {
      Window window = getDialog().getWindow();
      if (window != null) {
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = SygApp.dp2px(getActivity(), 330);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // bgImage is null when no layout was inflated, and then no animation runs.
        if (bgImage != null) {
          // Cancelling first stops two animators from rotating the same view when onStart runs
          // again.
          if (rotateAnimator != null) {
            rotateAnimator.cancel();
          }
          rotateAnimator = ObjectAnimator
                  .ofFloat(bgImage, "rotation", 0f, 360f);
          // One full 0-to-360 turn takes 10000 ms, and the linear interpolator with infinite
          // RESTART repeats gives a steady, endless spin.
          rotateAnimator.setDuration(10000);
          rotateAnimator.setInterpolator(new LinearInterpolator());
          rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
          rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
          rotateAnimator.start();
        }
      }
    }
  }

  @Override
  public void onStop() {
    // Cancelling and clearing here stops the endless animation while the dialog is hidden. The
    // next onStart creates a new one.
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
      rotateAnimator = null;
    }
    super.onStop();
  }

  /**
   * Call this before the dialog is shown, because onCreateView reads the field.
   */
  public void setSignResult(SignResultTO signResult) {
    this.signResult = signResult;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.sign_award_close_btn) {
      dismiss();
    }
  }
}
