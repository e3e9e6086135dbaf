package com.evledex.ui.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evledex.ui.widget.stickylistheaders.StickyListHeadersListView;

/**
 * Sticky-header list for a pull-to-refresh container, with the footer and position calls of the
 * inner list that a paging list needs.
 */
public class PullableStickyHeaderListView extends StickyListHeadersListView {

    public PullableStickyHeaderListView(Context context) {
        super(context);
    }

    public PullableStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void addFooterView(View v) {
        getWrappedList().addFooterView(v);
    }

    public final int getLastVisiblePosition() {
        return getWrappedList().getLastVisiblePosition();
    }

    @Override
    public void setFadingEdgeLength(int length) {
        getWrappedList().setFadingEdgeLength(length);
    }
}
