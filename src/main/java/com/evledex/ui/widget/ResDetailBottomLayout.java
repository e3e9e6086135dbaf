/*
 * Bottom bar of a resource detail screen, holding a download progress button and a charge text
 * view. Callers push a download status into the button, attach its click action and toggle its
 * enabled colour, and can reach both views through the getters.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.ui.widget.item.ListProgressBtn;

public class ResDetailBottomLayout extends DGFrameLayout {
    private View downloadLayout;
    private ListProgressBtn progressBtn;
    private TextView chargeView;

    public ResDetailBottomLayout(Context context) {
        super(context);
        initView();
    }

    public ResDetailBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_res_bottom, this);
        downloadLayout = findViewById(R.id.download_layout);
        progressBtn = (ListProgressBtn) findViewById(R.id.btn_download);
        chargeView = (TextView) findViewById(R.id.btn_charge);
        // Bold text is set once here; later status updates don't change it.
        progressBtn.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public final void bindProgress(DownloadStatus progress) {
        // The layout is made visible on every status bind, so it stays hidden until the first
        // status arrives.
        progressBtn.applyStatus(progress);
        downloadLayout.setVisibility(VISIBLE);
    }


    public final void setDownloadListener(OnClickListener l) {
        // The listener is passed to the button through setClickAction, not set as this view's own
        // click listener.
        progressBtn.setClickAction(l);
    }


    /**
     * Disabled uses white label colour and enabled uses blue; the colour is set before the
     * enabled state.
     */
    public final void setDownloadEnabled(boolean enabled) {
        if (enabled) {
            progressBtn.setTextColor(getResources().getColor(R.color.blue_00a4ff));
        } else {
            progressBtn.setTextColor(Color.WHITE);
        }
        progressBtn.setEnabled(enabled);
    }

    /**
     * The getters return the live views, so callers can change them directly.
     */
    public final ListProgressBtn getProgressBtn() {
        return progressBtn;
    }

    public final TextView getChargeView() {
        return chargeView;
    }

}
