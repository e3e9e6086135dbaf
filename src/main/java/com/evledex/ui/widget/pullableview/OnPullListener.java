package com.evledex.ui.widget.pullableview;

/**
 * Callback of a pull-to-refresh gesture.
 */
public interface OnPullListener {

    /**
     * Called when the user has pulled the list down far enough to ask for fresh data.
     */
    void onRefresh();
}
