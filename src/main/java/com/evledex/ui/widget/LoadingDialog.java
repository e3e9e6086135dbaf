/*
 * Shows a progress dialog with an optional title and a message. Setters store the values before
 * creation and update the views afterwards. onCreate inflates R.layout.dialog_progress, sizes the
 * window to 90% of the shorter screen side and hides the title when none was set.
 */
package com.evledex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evledex.R;

public final class LoadingDialog extends Dialog {
    private CharSequence title;

    private CharSequence message;

    private TextView titleView;

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        lp.width = (int) (0.9 * (Math.min(display.getWidth(),
                display.getHeight())));
        getWindow().setAttributes(lp);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);

        // The title is hidden only at creation; a later setTitle updates the text but does not
        // make the view visible.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // The message view is never hidden; a null or empty message leaves it blank.
        messageView.setText(message);
    }

    public final void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    @Override
    public final void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

}
