/*
 * Shows a promotional dialog in one of two forms: a text alert with an HTML message and
 * close/detail buttons when dialogType is 3, or a full-width square image with a close button for
 * any other type. Callers create it with newInstance and set info, the type and an optional
 * dismiss listener through setters before showing it, because onCreateView reads those fields when
 * it builds the view. All taps go to onClick, which uses info.width, info.title and info.height to
 * choose a web page, a resource detail or a plain close. onStart then centres the window at screen
 * width on a transparent background.
 */
package com.evledex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.ImageItem;
import com.evledex.ui.widget.CustomURLSpan;
import com.evledex.ui.widget.TextViewFixTouchConsume;
import com.evledex.util.AppUtils;
import com.evledex.util.EmulatorChecker;
import com.evledex.util.Navigator;
import com.evledex.util.ToastHelper;

public final class AdDialogFragment extends DialogFragment implements View.OnClickListener {
    private ImageItem info;
    private int dialogType;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Handles taps on links in the alert message. http and https links open through
     * Navigator.openWeb with an empty title. Any other scheme becomes an ACTION_VIEW intent,
     * started only if an installed activity resolves it, so an unhandled scheme does nothing.
     * Parse or launch exceptions are printed and swallowed.
     */
    private CustomURLSpan.OnUrlClickListener linkClickListener = new CustomURLSpan.OnUrlClickListener() {
        @Override
        public void onUrlClick(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            try {
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    Navigator.openWeb(getActivity(), "", url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Checking resolveActivity first means a link whose scheme no app can open is
                    // skipped instead of being started.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        if (!(getActivity() instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getActivity().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes no arguments, so setInfo and setDialogType must be called before the dialog is shown.
     */
    public static AdDialogFragment newInstance() {
        AdDialogFragment custom = new AdDialogFragment();
        return custom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be dropped here, before the dialog's content view is set, or
        // the window rejects the request.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = null;
        // Only type 3 uses the alert layout; every other value, including the default 0, gets the
        // image layout.
        if (dialogType == 3) {
            contentView = inflater.inflate(R.layout.dialog_alert, container);
        } else {
            contentView = inflater.inflate(R.layout.fragment_index_adv_dialog, container);
        }
        // With no info there is nothing to show, so the dialog closes at once, but the inflated
        // view is still returned to the framework.
        if (info == null) {
            dismiss();
            return contentView;
        }
        if (dialogType == 3) {
            TextView dialog_title = (TextView) contentView.findViewById(R.id.title);
            TextView negative_button = (TextView) contentView.findViewById(R.id.negative_button);
            negative_button.setText(R.string.close);
            negative_button.setOnClickListener(this);
            contentView.findViewById(R.id.neutral_button).setVisibility(View.GONE);
            TextView detailButton = (TextView) contentView.findViewById(R.id.positive_button);
            // A width of 3 means the detail button would only close the dialog, so it is hidden
            // and Close is the only action left.
            if (info.width == 3) {
                detailButton.setVisibility(View.GONE);
            } else {
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setText(R.string.detail);
                detailButton.setOnClickListener(this);
            }
            // In this form info.url carries the HTML message body, not a link, and subtitle is the
            // heading.
            dialog_title.setText(info.subtitle);

            TextView dialog_message = (TextView) contentView.findViewById(R.id.message);
            // Swap the plain URL spans so link clicks go through linkClickListener
            SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(info.url);
            // Each span's start and end are read before it is removed, because a detached span no
            // longer reports its position. The replacement covers the same characters, so the link
            // text stays the same.
            URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new CustomURLSpan(span.getURL(), linkClickListener), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dialog_message.setText(builder);
            // The text view needs this movement method for the replacement spans to receive taps.
            dialog_message.setMovementMethod(TextViewFixTouchConsume.TouchConsumeMovement.getInstance());
        } else {
            contentView.findViewById(R.id.dialog_close_btn).setOnClickListener(this);

            ImageView dialog_image = (ImageView) contentView.findViewById(R.id.dialog_image);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog_image
                    .getLayoutParams();
            // Width and height are both set to SygApp.screenWidth, so the image is square; a
            // 1080-pixel-wide screen gives a 1080×1080 image.
            layoutParams.width = SygApp.screenWidth;
            layoutParams.height = SygApp.screenWidth;
            dialog_image.setLayoutParams(layoutParams);

            dialog_image.setImageBitmap(info.image);
            dialog_image.setOnClickListener(this);
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
            layoutParams.width = SygApp.screenWidth; // 宽度
            window.setAttributes(layoutParams);
            // A colour value of 0 is fully transparent, so only the layout's own background shows
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Read only in onCreateView and onClick, so a change after the view is built affects clicks
     * but not the layout already chosen.
     */
    public void setDialogType(int type) {
        dialogType = type;
    }

    public void setInfo(ImageItem info) {
        this.info = info;
    }

    /**
     * Called from onDismiss before the framework's own handling, whether the dialog closes by a
     * button or by a tap outside it.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.negative_button:
                dismiss();
                break;
            case R.id.positive_button:
                // Ignores a second tap that comes too soon after the last one, so one press cannot
                // open a page twice.
                if (AppUtils.isRapidClick()) {
                    return;
                }
                // info.width chooses the action. 1 opens a resource detail with the id parsed from
                // title and height as the type, using 5 when height is 0. A non-numeric title
                // opens nothing. 2 opens title as a web page, and 3 only closes. The dialog is
                // dismissed after any of these.
                switch (info.width) {
                    case 1:
                        try {
                            if (info.height == 0) {
                                Navigator.openResourceDetailById(getActivity(), 5, Long.valueOf(info.title));
                            } else {
                                Navigator.openResourceDetailById((Context) getActivity(), info.height, Long.valueOf(info.title));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // In this branch title holds the URL, and the page title is passed as
                        // null.
                        Navigator.openWeb(getActivity(), null, info.title);
                        break;
                    case 3:
                        dismiss();
                        break;
                    default:
                        break;
                }
                // Runs after every case, so the detail button always closes the dialog once it has
                // acted.
                dismiss();
                break;
            case R.id.dialog_image:
                if (AppUtils.isRapidClick()) {
                    return;
                }
                // Type 1 always treats a tap as a web link; on an emulator it shows a toast
                // instead. Neither path closes the dialog.
                if (dialogType == 1) {
                    if (EmulatorChecker.isEmulator(SygApp.getInstance())) {
                        ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.not_support_simulator);
                    } else {
                        Navigator.openWeb(getActivity(), null, info.title);
                    }
                } else if (dialogType == 2) {
                    switch (info.width) {
                        case 1:
                            // The digit check stops Long.valueOf from throwing. height is passed
                            // as it is, with no substitute for 0 as in the detail-button branch.
                            if (!TextUtils.isEmpty(info.title) && TextUtils.isDigitsOnly(info.title)) {
                                Navigator.openResourceDetailById((Context) getActivity(), info.height, Long.valueOf(info.title));
                            }
                            break;
                        case 2:
                            Navigator.openWeb(getActivity(), null, info.title);
                            break;
                        case 3:
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * The caller's listener runs before the framework finishes its own dismissal handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
