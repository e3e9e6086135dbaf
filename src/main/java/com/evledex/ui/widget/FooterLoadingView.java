/*
 * List footer that switches among loading, error, end-of-list and no-data states by showing or
 * hiding the inflated loading row and end tip. Construction inflates the layout and starts in the
 * loading state. Taps on the loading row go to the listener given to setLoadingClickListener.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evledex.R;

/**
 * 分页加载的view
 */
public class FooterLoadingView extends DGFrameLayout {
    private TextView textView;
    private ProgressBar loadingBar;
    private View listLoadingView;
    private View endTipsView;

    public FooterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FooterLoadingView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated straight into this frame, so the children are found with findViewById right
        // after.
        LayoutInflater.from(getContext()).inflate(R.layout.list_loading, this);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        textView = (TextView) findViewById(R.id.text);
        listLoadingView = findViewById(R.id.list_loading_view);
        endTipsView = findViewById(R.id.tips_list_ends);

        showLoading();
    }

    public final void showLoading() {
        setVisibility(VISIBLE);
        listLoadingView.setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);
        endTipsView.setVisibility(GONE);
        textView.setText(R.string.gamelist_item_loading);
    }

    public final void showError(VolleyError error) {
        setVisibility(VISIBLE);
        listLoadingView.setVisibility(VISIBLE);
        endTipsView.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        int strId;
        // Timeout, auth failure and no connection get their own message; any other error, null
        // included, gets the general request error text.
        if (error instanceof TimeoutError) {
            strId = R.string.error_connect_timeout;
        } else if (error instanceof AuthFailureError) {
            strId = R.string.error_authorization_failed;
        } else if (error instanceof NoConnectionError) {
            strId = R.string.no_connection;
        } else {
            strId = R.string.error_request_error;
        }
        textView.setText(strId);
    }

    public final void showEndState(boolean isEnd) {
        // A final end state disables the footer and drops its click listener; isEnd false hides
        // the whole footer.
        if (isEnd) {
            setEnabled(false);
            setOnClickListener(null);
        }
        setVisibility(isEnd ? VISIBLE : GONE);
        listLoadingView.setVisibility(GONE);
        endTipsView.setVisibility(VISIBLE);
    }

    public final void showNoData() {
        setVisibility(VISIBLE);
        listLoadingView.setVisibility(VISIBLE);
        endTipsView.setVisibility(GONE);

        loadingBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(R.string.game_charge_no_data);

        // The footer stays disabled; none of the other methods here enables it again.
        this.setEnabled(false);
    }

    public final void setLoadingClickListener(OnClickListener listener) {
        // The listener goes on the inner loading row, not on the footer itself.
        listLoadingView.setOnClickListener(listener);
    }
}
