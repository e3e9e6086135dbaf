/*
 * Shows a small centered, frameless dialog with up to three contact rows built from a parcelable
 * CustomerServiceTO passed through newInstance. onCreate reads that object back from the
 * arguments, onCreateView hides each row whose value is empty and fills the rest, and onStart
 * sizes the window and clears its background. A tap on a row reaches onClick, which branches on
 * the view id. The qq row opens a chat URI when the checked package is installed, the weChat row
 * copies its value to the clipboard and shows a toast, and the mobile row passes the number to
 * AppUtils.dialPhone.
 */
package com.evledex.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.CustomerServiceTO;
import com.evledex.util.AppUtils;
import com.evledex.util.ToastHelper;

/**
 * 客服.
 */
public class CustomerServiceDialog extends DialogFragment implements View.OnClickListener {
  public static final String TAG = "s";
  private static final String ARG_PARAM1 = "arg_param1";
  private CustomerServiceTO service;

  /**
   * Build the dialog through this factory so the service object sits in the fragment's arguments
   * and survives recreation. A dialog made with the plain constructor has no arguments and
   * dismisses itself in onCreate.
   */
  public static CustomerServiceDialog newInstance(CustomerServiceTO service) {
    CustomerServiceDialog dialog = new CustomerServiceDialog();
    Bundle b = new Bundle();
    b.putParcelable(ARG_PARAM1, service);
    dialog.setArguments(b);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME drops the default dialog frame, so the inflated layout and the transparent
    // window set in onStart make up the whole visible dialog.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    if (getArguments() != null) {
      service = getArguments().getParcelable(ARG_PARAM1);
    } else {
      this.dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(true);
    setCancelable(true);
    View rootView = inflater.inflate(R.layout.fragment_service_dialog, null);
    // When the arguments carried no service, the layout is returned unfilled and no click
    // listeners are attached.
    if (service != null) {
      View qqLyout = rootView.findViewById(R.id.service_qq_info_layout);
      View wechatLyout = rootView.findViewById(R.id.service_wechat_info_layout);
      View mobileLyout = rootView.findViewById(R.id.service_mobile_info_layout);

      // An empty or null value hides the whole row, so a service with only a phone number shows a
      // single row.
      qqLyout.setVisibility(TextUtils.isEmpty(service.getQq()) ? View.GONE : View.VISIBLE);
      wechatLyout.setVisibility(TextUtils.isEmpty(service.getWeChat()) ?
                                        View.GONE : View.VISIBLE);
      mobileLyout.setVisibility(TextUtils.isEmpty(service.getPhone())
                                        ? View.GONE : View.VISIBLE);

      TextView qqText = (TextView) rootView.findViewById(R.id.service_qq_text);
      TextView wechatText = (TextView) rootView.findViewById(R.id.service_wechat_text);
      TextView mobileText = (TextView) rootView.findViewById(R.id.service_mobile_text);

      qqText.setText(service.getQq());
      wechatText.setText(service.getWeChat());
      mobileText.setText(service.getPhone());

      // Every row gets a listener, hidden or not. A GONE row cannot be tapped, so onClick only
      // sees rows that have a value.
      rootView.findViewById(R.id.service_qq_info_layout).setOnClickListener(this);
      rootView.findViewById(R.id.service_wechat_info_layout).setOnClickListener(this);
      rootView.findViewById(R.id.service_mobile_info_layout).setOnClickListener(this);
    }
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
        // The width is fixed at the pixel value SygApp.dp2px returns for 238, and the height keeps
        // the window's existing setting. This runs on every start, so it applies again when the
        // dialog comes back from the background.
        lp.width = SygApp.dp2px(getActivity(), 238);
        window.setAttributes(lp);
        // A ColorDrawable of 0 is fully transparent, so the layout's own background shows instead
        // of the theme's dialog background.
        window.setBackgroundDrawable(new ColorDrawable(0));
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.service_qq_info_layout:
        String qqStr = service.getQq();
        // When the checked package is not installed, the tap does nothing and no message is shown.
        if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                  "mqqwpa://im/chat?chat_type=wpa&uin=" + qqStr + "&version=1"));
          startActivity(intent);
        }
        break;
      case R.id.service_wechat_info_layout:
        String wechat = service.getWeChat();
        AppUtils.copyToClipboard(wechat);
        ToastHelper.getInstance(getActivity()).showToast(R.string.copy_wechat);
        break;
      case R.id.service_mobile_info_layout:
        String mobile = service.getPhone();
        AppUtils.dialPhone(getActivity(), mobile);
        break;
    }
  }
}
