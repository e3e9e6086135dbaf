/*
 * Shows the wallet guide as a full-width, title-less dialog that closes when its content or the
 * area outside it is tapped. Every way of closing it goes through onDismiss, which stores a true
 * flag under "key_charge_guide" so other code can tell the guide has already been seen.
 */
package com.evledex.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.util.PreferenceUtil;

/**
 * 钱包说明
 * <p/>
 */
public final class ChargeGuideDialog extends DialogFragment implements View.OnClickListener {

    public ChargeGuideDialog() {
    }

    public static ChargeGuideDialog newInstance() {
        return new ChargeGuideDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the content view is set, so it is done here
        // before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = inflater.inflate(R.layout.fragment_charge_guide_dialog, container);
        view.findViewById(R.id.charge_guide_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                // Stretches the dialog to the full screen width; this is done in onStart because
                // the window has its final attributes only once the dialog is shown.
                lp.width = SygApp.screenWidth;
                window.setAttributes(lp);
                // A transparent window background lets the layout's own background and margins
                // show instead of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Uses the application context so the flag is saved even if the activity is already going
        // away.
        PreferenceUtil.getInstance(SygApp.getInstance()).applyBoolean("key_charge_guide", true);
        super.onDismiss(dialog);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_guide_layout:
                dismiss();
                break;
            default:
                break;
        }
    }
}
