package com.evledex.ui.widget.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh container that reports the pull through an OnPullListener. Its single child is
 * the scrolling list; the pull starts only while that list is scrolled to its top.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(Color.rgb(0, 164, 255));
    }

    public final void setOnPullListener(final OnPullListener listener) {
        if (listener == null) {
            setOnRefreshListener(null);
            return;
        }
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * Hides the spinner once the refresh has delivered its result or failed.
     */
    public final void stopRefreshing() {
        setRefreshing(false);
    }
}
