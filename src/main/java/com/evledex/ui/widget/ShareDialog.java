/*
 * A bottom-anchored dialog offering three share actions; each tap goes to the registered listener,
 * if there is one, and then closes the dialog.
 */
package com.evledex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evledex.R;

public final class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareListener listener;
    public ShareDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        // The content view is set in the constructor, so the window can be sized here and onCreate
        // can find the buttons; the window spans the full width and sits at the bottom of the
        // screen.
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_wx).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_copy_link).setOnClickListener(this);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            switch (view.getId()) {
                case R.id.tv_wx:
                    listener.shareWX();
                    break;
                case R.id.tv_qq:
                    listener.shareQQ();
                    break;
                case R.id.tv_copy_link:
                    listener.copyLink();
                    break;
            }
        }
        // Runs for every click, so the dialog closes even when no listener is set.
        dismiss();
    }

    /**
     * Callbacks run inside the click handler, before the dialog is dismissed.
     */
    public interface ShareListener{

        void shareWX();

        void shareQQ();

        void copyLink();

    }
}
