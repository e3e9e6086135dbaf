/*
 * Builds a themed dialog whose title, message, custom content, up to three buttons and optional
 * check box are stored through setters and applied to the inflated layout in onCreate. Setters
 * called before creation only store values. The title and message setters also update their views
 * once those exist, but the button setters take effect only at creation. The setContentView
 * overrides do not replace the dialog's layout; they keep a view to be added into the content
 * area. Button clicks go through onClick, which calls the stored listener with the matching
 * DialogInterface constant.
 */
package com.evledex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;

public class CustomAlertDialog extends Dialog implements
        View.OnClickListener {

    private CharSequence title;

    private CharSequence message;

    /**
     * Shown only while the plain message is empty; filled only by setHtmlMessage.
     */
    private Spanned htmlMessage;

    /**
     * Extra view added into the content container in onCreate; with null layout params it is added
     * with the container's defaults.
     */
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;

    private CharSequence positiveText;

    private OnClickListener positiveListener;

    private CharSequence neutralText;

    private OnClickListener neutralListener;

    private CharSequence negativeText;

    private OnClickListener negativeListener;

    private TextView titleView;

    private TextView messageView;

    private TextView positiveButton;

    private TextView neutralButton;

    private TextView negativeButton;

    private LinearLayout contentLayout;

    private View buttonsLayout;

    /**
     * Starts true; when true the positive and negative buttons dismiss after their listener runs,
     * while the neutral button never dismisses.
     */
    private boolean dismissOnClick = true;

    private boolean checkBoxShown;

    private MyCheckBox checkBox;

    /**
     * Drawable resource drawn left of the title; 0 draws no drawable.
     */
    private int iconRes;

    /**
     * Both spacing values start at -1 as "unset"; onCreate applies them only when the add is at
     * least 0 and the multiplier is above -1, so both must be set.
     */
    private int lineSpacingAdd = -1;

    private float lineSpacingMultiplier = -1;

    public CustomAlertDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass directly because this class's own setContentView overrides only
        // record a view for the content area.
        super.setContentView(R.layout.dialog_alert);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Width is 90% of the shorter screen side, so a 1080 by 1920 display gives a 972 px wide
        // dialog in either orientation.
        lp.width = (int) (0.9 * (Math.min(display.getWidth(),
                display.getHeight())));
        getWindow().setAttributes(lp);

        titleView = (TextView) findViewById(R.id.title);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        negativeButton = (TextView) findViewById(R.id.negative_button);
        negativeButton.setOnClickListener(this);
        neutralButton = (TextView) findViewById(R.id.neutral_button);
        neutralButton.setOnClickListener(this);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.message);
        buttonsLayout = findViewById(R.id.buttons_layout);

        checkBox = (MyCheckBox) findViewById(R.id.cb_no_tips_more);

        // The icon is applied only together with a non-empty title; with no title the whole title
        // view is hidden.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        // A plain message wins over the HTML message; with neither, the message view is hidden.
        if (TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(htmlMessage)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(htmlMessage);
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        if (lineSpacingAdd >= 0 && lineSpacingMultiplier > -1) {
            messageView.setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
        }

        // Only a content view set before onCreate runs is added here.
        if (contentView != null) {
            if (contentLayoutParams == null) {
                contentLayout.addView(contentView);
            } else {
                contentLayout.addView(contentView, contentLayoutParams);
            }
        }
        // With no button text at all the whole button bar is hidden; otherwise each button is
        // shown only when its own text is non-empty.
        if (TextUtils.isEmpty(neutralText) && TextUtils.isEmpty(negativeText)
                && TextUtils.isEmpty(positiveText)) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
            }

            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(neutralText);
            }

            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
            }
        }

        // Visibility follows showCheckBox, which must be called before the dialog is created to
        // have an effect.
        if (checkBoxShown) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new MyCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View v, boolean isChecked) {

            }
        });
    }

    /**
     * Inflates with a null parent, so layout params declared on the resource's root are not
     * applied, and keeps the view for onCreate instead of replacing the dialog layout.
     */
    @Override
    public final void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID,
                null);
        // The top gap from R.dimen.dialog_content_top_space is used only if a message is already
        // set, so setMessage must come first to get it; the other three paddings are reset to 0.
        int topSpace = TextUtils.isEmpty(message) ? 0 : contentView
                .getResources().getDimensionPixelSize(
                        R.dimen.dialog_content_top_space);
        contentView.setPadding(0, topSpace, 0, 0);
    }

    @Override
    public void setContentView(View view) {
        int topSpace = TextUtils.isEmpty(message) ? 0 : view.getResources()
                .getDimensionPixelSize(R.dimen.dialog_content_top_space);
        view.setPadding(0, topSpace, 0, 0);
        contentView = view;
    }


    /**
     * Same as the one-argument form, but also keeps the params used when the view is added in
     * onCreate.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        int topSpace = TextUtils.isEmpty(message) ? 0 : view.getResources()
                .getDimensionPixelSize(R.dimen.dialog_content_top_space);
        view.setPadding(0, topSpace, 0, 0);
        contentView = view;
        contentLayoutParams = params;
    }

    /**
     * Applied at once if the title view exists; otherwise onCreate applies it, and only when a
     * title is present.
     */
    public final void setAlertIcon() {
        iconRes = R.drawable.ic_dialog_alert;
        if (titleView != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
    }

    public final void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public final void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    /**
     * The text always comes from R.string.install_os_tips. After creation this overwrites the
     * message view's text directly but does not change its visibility.
     */
    public final void setHtmlMessage() {
        htmlMessage = Html.fromHtml(getContext().getString(
                R.string.install_os_tips));
        if (messageView != null) {
            messageView.setText(htmlMessage);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * Only updates the text; a title view hidden at creation stays hidden.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    /**
     * Button setters only store text and listener, so calling them after the dialog was created
     * leaves the visible buttons unchanged.
     */
    public final void setNegativeButton(CharSequence text,
                                        OnClickListener listener) {
        negativeText = text;
        this.negativeListener = listener;
    }

    public final void setNegativeButton(int textId, OnClickListener listener) {
        negativeText = getContext().getText(textId);
        this.negativeListener = listener;
    }

    /**
     * The label is always R.string.dialog_no_network_setting; only the listener comes from the
     * caller.
     */
    public final void setNeutralButton(OnClickListener listener) {
        neutralText = getContext().getText(R.string.dialog_no_network_setting);
        this.neutralListener = listener;

    }

    public final void setPositiveButton(CharSequence text,
                                        OnClickListener listener) {
        positiveText = text;
        this.positiveListener = listener;
    }

    public final void setPositiveButton(int textId, OnClickListener listener) {
        positiveText = getContext().getText(textId);
        this.positiveListener = listener;
    }

    public final void enableAutoDismiss() {
        dismissOnClick = true;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss. The neutral case never dismisses, so the dialog stays
        // open unless its listener closes it.
        switch (v.getId()) {

            case R.id.positive_button:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                break;
            case R.id.neutral_button:
                if (neutralListener != null) {
                    neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                }

                break;
            case R.id.negative_button:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                break;
        }
    }

    public final void showCheckBox() {
        checkBoxShown = true;
    }

    /**
     * Reads the selected state of the check box. It must be called after creation, because
     * checkBox is assigned in onCreate.
     */
    public final boolean isCheckBoxChecked() {
        return checkBox.isSelected();
    }
}
