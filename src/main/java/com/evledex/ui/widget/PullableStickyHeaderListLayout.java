/*
 * Runs the same loading flow as PullableListLayout, here around a sticky-header list inside a
 * PullToRefreshLayout and fed by a StickyBaseAdapter of Pageable items. The adapter registered in
 * setAdapter drives the full-screen LoadingView and the footer through the LoadListener callbacks.
 * Scrolling to the last position requests the next page, and a pull reloads through the adapter's
 * retry. Row counts come straight from the adapter with no header unwrapping, and the has-more
 * result is not kept in a field.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.adapter.StickyBaseAdapter;
import com.evledex.data.api.to.Pageable;
import com.evledex.ui.widget.pullableview.OnPullListener;
import com.evledex.ui.widget.pullableview.PullToRefreshLayout;
import com.evledex.ui.widget.pullableview.PullableStickyHeaderListView;

public class PullableStickyHeaderListLayout extends FrameLayout implements AbsListView.OnScrollListener, LoadListener {

	private PullToRefreshLayout refreshLayout;
	private LoadingView loadingView;
	private PullableStickyHeaderListView listView;
	private FooterLoadingView footerView;

	private AbsListView.OnScrollListener scrollListener;
	private OnPullListener refreshCallback;

	private boolean canLoadMore = true;
	/**
	 * Copied from the first argument of each onResult call and cleared by onError; onScroll
	 * fetches only while this is true.
	 */
	private boolean loading = false;
	private int emptyMessage = 0;
	/**
	 * Paging adapter, null until setAdapter is called. It is also the source of every row count
	 * here.
	 */
	private StickyBaseAdapter<? extends Pageable<?>, ?> pagingSource;

	public PullableStickyHeaderListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullableStickyHeaderListLayout(Context context, AttributeSet attrs,
										  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pullable_sticky_header_list_layout,
				this, true);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullable_layout);
		refreshLayout.setOnPullListener(refreshListener);
		loadingView = (LoadingView) findViewById(R.id.loading_view);

		listView = (PullableStickyHeaderListView) findViewById(R.id.list);
		// The footer is added before any adapter and stays hidden until a load state shows it.
		footerView = new FooterLoadingView(context);
		footerView.showLoading();
		footerView.setVisibility(GONE);
		listView.addFooterView(footerView);
		listView.setOnScrollListener((AbsListView.OnScrollListener) this);
	}

	/**
	 * Registers this layout as the adapter's callback, as PullableListLayout.setAdapter does.
	 */
	public final void setAdapter(StickyBaseAdapter<? extends Pageable<?>, ?> adapter) {
		this.pagingSource = adapter;
		listView.setAdapter(adapter);
		if (adapter != null) {
			adapter.setCallback(this);
		}
	}

	public final void setScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public final void setRefreshCallback(OnPullListener callback) {
		refreshCallback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Fires when the last position, which is the footer, becomes visible and no pull refresh
		// is running; totalItemCount includes the footer.
		if (canLoadMore && loading && listView.getLastVisiblePosition() == totalItemCount - 1
				&& !refreshLayout.isRefreshing()) {
			footerView.showLoading();
			if (pagingSource != null) {
				pagingSource.loadMore();
			}
		}
	}

	private OnPullListener refreshListener = new OnPullListener() {
		@Override
		public void onRefresh() {
			// The adapter reloads first, then the outside callback runs.
			if (pagingSource != null) {
				pagingSource.retry();
			}
			if (refreshCallback != null) {
				refreshCallback.onRefresh();
			}
		}
	};

	@Override
	public final void onError(VolleyError error) {
		loading = false;
		// If rows exist, they keep showing and the error goes in the footer; with none, the
		// full-screen view shows it.
		final int count = pagingSource == null ? 0 : pagingSource.getCount();
		if (count > 0) {
			footerView.showError(error);
		} else {
			loadingView.showVolleyError(error);
		}
		// The pull indicator is closed after every error.
		refreshLayout.stopRefreshing();
	}

	@Override
	public final void onResult(boolean loading, boolean successGettingData) {
		this.loading = loading;
		int count = pagingSource == null ? 0 : pagingSource.getCount();
		if (count <= 0) {
			loadingView.showErrorType(emptyMessage);
		} else {
			loadingView.setVisibility(GONE);
			if (loading) {
				footerView.setVisibility(GONE);
			} else {
				// Below 9 rows the footer always shows the end. From 9 rows on, the success flag
				// decides; for example, 10 rows with success leaves more to load.
				boolean hasMoreData = count < 9 ? false : successGettingData;
				footerView.showEndState(hasMoreData);
			}
		}
		refreshLayout.stopRefreshing();
	}

	@Override
	public final void onProgress(int messageType) {
		this.emptyMessage = messageType;
	}

	@Override
	public final void onRequestStart() {
		// Existing rows mean this request is a further page, so the footer spinner shows;
		// otherwise the full-screen loader does.
		if ((pagingSource == null ? 0 : pagingSource.getCount()) > 0) {
			footerView.showLoading();
		} else {
			loadingView.showLoading();
		}
	}

	@Override
	public void setFadingEdgeLength(int length) {
		listView.setFadingEdgeLength(length);
	}
}
