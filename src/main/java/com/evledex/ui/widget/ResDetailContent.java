/*
 * Inflates the detail content layout and gives its root to two panel helpers, a snapshot panel and
 * a detail panel, which the getters then expose to callers.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evledex.R;

public class ResDetailContent extends DGFrameLayout {
    private ResSnapPanel introView;
    private ResDetailPanel giftView;

    public ResDetailContent(Context context) {
        super(context);
        initView();
    }

    public ResDetailContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Both panels receive the same inflated root.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.detail_res_content, this);
        introView = new ResSnapPanel(getContext(), root);
        giftView = new ResDetailPanel(getContext(), root);
    }


    public final ResSnapPanel getIntroView() {
        return introView;
    }

    public final ResDetailPanel getGiftView() {
        return giftView;
    }


}
