/*
 * Provides one overlay that switches between three states: a loading spinner, an empty-state
 * message chosen by numeric code, and a network error with a retry button. Each show method sets
 * the visibility of the image, text, retry button and progress view together and makes the overlay
 * itself visible, so the last call decides what is shown. The overlay starts in the loading state,
 * and setRetryClickListener supplies the retry button's action.
 */
package com.evledex.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evledex.R;

public class LoadingView extends DGFrameLayout {
    private ProgressView progressBar;
    private ImageView imageView;
    private TextView textView;
    /**
     * Only showVolleyError shows this button; both other show methods hide it.
     */
    private Button retryButton;

    public LoadingView(Context context) {
        super(context);
        initSizes(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSizes(context);
    }

    private void initSizes(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading, this);
        progressBar = (ProgressView) findViewById(R.id.progressbar);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        retryButton = (Button) findViewById(R.id.btn_retry);
        // Registering a listener makes the overlay clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Every constructor ends here, so a new view shows the spinner until another show method
        // is called.
        showLoading();
    }

    /**
     * The listener goes on the button only, not on the overlay, whose own click listener does
     * nothing.
     */
    public void setRetryClickListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * Shows an empty-state image and message for codes 0 to 17, with no retry button. Codes 14 and
     * 15 share one image, and 13 reuses the image of code 2 with its own message.
     */
    public void showErrorType(int errorType) {
        this.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // A code outside 0 to 17 matches no case, so the image and text from the previous call
        // stay and are made visible.
        switch (errorType) {
            case 0:
                imageView.setImageResource(R.drawable.image_no_data);
                textView.setText(R.string.error_no_data);
                break;
            case 1:
                imageView.setImageResource(R.drawable.image_no_comment);
                textView.setText(R.string.error_no_comment);
                break;
            case 2:
                imageView.setImageResource(R.drawable.image_no_storage);
                textView.setText(R.string.error_no_storage);
                break;
            case 3:
                imageView.setImageResource(R.drawable.image_no_apk);
                textView.setText(R.string.error_no_apk);
                break;
            case 4:
                imageView.setImageResource(R.drawable.image_no_downloading);
                textView.setText(R.string.error_no_downloading);
                break;
            case 5:
                imageView.setImageResource(R.drawable.image_no_upgrade);
                textView.setText(R.string.error_no_upgrade);
                break;
            case 6:
                imageView.setImageResource(R.drawable.image_no_move_app);
                textView.setText(R.string.error_no_move_app);
                break;
            case 7:
                imageView.setImageResource(R.drawable.image_no_recovery);
                textView.setText(R.string.error_no_recovery);
                break;
            case 8:
                imageView.setImageResource(R.drawable.image_no_data_in_account);
                textView.setText(R.string.error_no_data_in_account);
                break;
            case 9:
                imageView.setImageResource(R.drawable.image_no_root);
                textView.setText(R.string.error_no_root);
                break;
            case 10:
                imageView.setImageResource(R.drawable.image_no_installed);
                textView.setText(R.string.error_no_installed);
                break;
            case 11:
                imageView.setImageResource(R.drawable.image_no_permission);
                textView.setText(R.string.error_no_permission);
                break;
            case 12:
                imageView.setImageResource(R.drawable.image_no_message);
                textView.setText(R.string.error_no_message);
                break;
            case 13:
                imageView.setImageResource(R.drawable.image_no_storage);
                textView.setText(R.string.error_no_data_unlogin);
                break;
            case 14:
                imageView.setImageResource(R.drawable.image_authorization_failed);
                textView.setText(R.string.error_authorization_failed);
                break;
            case 15:
                imageView.setImageResource(R.drawable.image_authorization_failed);
                textView.setText(R.string.error_not_login);
                break;
            case 16:
                imageView.setImageResource(R.drawable.img_no_message);
                textView.setText(R.string.error_not_personal_message);
                break;
            case 17:
                imageView.setImageResource(R.drawable.voucher_none);
                textView.setText(R.string.coupon_no_data);
                break;

        }

    }

    public void showLoading() {
        // Only the progress view stays visible; the image and text keep their previous content
        // while hidden.
        imageView.setVisibility(GONE);
        textView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        // The overlay is shown even if it was hidden before, e.g. after setVisibility(GONE) from
        // outside.
        setVisibility(VISIBLE);
    }

    /**
     * Maps the Volley error class to a message and image: timeout, authorization failure, then
     * NetworkError, which in Volley also covers NoConnectionError. Anything else, including a null
     * error, falls to the server error case. Unlike showErrorType, this shows the retry button.
     */
    public void showVolleyError(VolleyError error) {
        int errTip, errImgRes;
        if (error instanceof TimeoutError) {
            errTip = R.string.error_connect_timeout;
            errImgRes = R.drawable.no_connection;
        } else if (error instanceof AuthFailureError) {
            errTip = R.string.error_authorization_failed;
            errImgRes = R.drawable.image_authorization_failed;
        } else if (error instanceof com.android.volley.NetworkError) {
            errTip = R.string.no_data_connection;
            errImgRes = R.drawable.no_connection;
        } else {
            errTip = R.string.error_server_error;
            errImgRes = R.drawable.image_server_error;
        }
        imageView.setImageResource(errImgRes);
        imageView.setVisibility(VISIBLE);
        textView.setText(errTip);
        textView.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

}
