/*
 * Wraps a list view in a swipe-to-refresh container and switches between three displays: the
 * full-screen LoadingView for loading, empty or error states when there are no rows; the footer
 * for paging progress, errors or the end of the data; and the plain list. A PagedListAdapter given
 * to setAdapter reports back through the LoadListener methods. Each of those methods picks the
 * full-screen view or the footer depending on whether the adapter already holds rows. Scrolling to
 * the last position asks the adapter for the next page. A pull calls the adapter's retry and then
 * the optional refresh callback.
 */
package com.evledex.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.ui.widget.pullableview.OnPullListener;
import com.evledex.ui.widget.pullableview.PullableListView;

public class PullableListLayout extends FrameLayout implements AbsListView.OnScrollListener,
		LoadListener {

	private SwipeRefreshLayout refreshLayout;
	public LoadingView loadingView;
	private PullableListView listView;
	private FooterLoadingView footerView;

	private PagedListAdapter adapter;
	private AbsListView.OnScrollListener scrollListener;
	private OnPullListener refreshCallback;

	/**
	 * Cleared only by disableLoadMore, after which onScroll never requests further pages.
	 */
	private boolean loadMoreEnabled = true;
	/**
	 * Copied from the first argument of each onResult call, and cleared on errors, tab switches
	 * and reset. onScroll requests a page only while this is true.
	 */
	private boolean loading = false;
	/**
	 * Recomputed only when onResult gets a non-empty list with loading false; reset clears it.
	 */
	public boolean hasMoreData;
	/**
	 * Message type for the empty state, as last passed to onProgress; 0 until then.
	 */
	private int emptyMessage = 0;
	/**
	 * When true, onResult counts header views as rows, so a list holding only headers is not shown
	 * as empty.
	 */
	private boolean countHeaders = false;
	SelectedTab selectedTab;
	View selectedTabView;
	LinearLayout filterBar;

	@TargetApi(21)
	public PullableListLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	public PullableListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public PullableListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullableListLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pullable_list_layout, this, true);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullable_layout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(Color.rgb(0,164,255));

		loadingView = (LoadingView) findViewById(R.id.loading_view);

		listView = (PullableListView) findViewById(R.id.list);
		// The footer is attached here, before any adapter, because older ListView versions accept
		// footers only before setAdapter. It starts hidden, in its loading state.
		footerView = new FooterLoadingView(context);
		footerView.showLoading();
		footerView.setVisibility(GONE);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		filterBar = (LinearLayout) findViewById(R.id.filter);
	}

	/**
	 * Registers this layout as the adapter's load callback. A null adapter clears the list and
	 * registers no callback.
	 */
	public final void setAdapter(PagedListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		if (this.adapter != null) {
			this.adapter.setCallback(this);
		}
	}

	public final PagedListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows any adapter without touching the paging adapter field. Paging and pull-to-refresh keep
	 * using whatever setAdapter set last, and this adapter sends no load callbacks.
	 */
	public final void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public final void setScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public final PullableListView getListView() {
		return listView;
	}

	/**
	 * One listener serves both the full-screen retry button and the footer, which are the two
	 * places onError can show an error.
	 */
	public final void setRetryListener(OnClickListener listener) {
		loadingView.setRetryClickListener(listener);
		footerView.setLoadingClickListener(listener);
	}

	public final void setRefreshCallback(OnPullListener callback) {
		refreshCallback = callback;
	}

	public final void disableLoadMore() {
		loadMoreEnabled = false;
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
		// totalItemCount includes headers and the footer, so the test passes once the footer row
		// comes into view. With 20 rows plus the footer, the total is 21 and the last visible
		// position must be 20. Nothing is loaded while a pull refresh runs.
		if (loadMoreEnabled && loading &&
				listView.getLastVisiblePosition() == totalItemCount - 1 &&
				!refreshLayout.isRefreshing()) {
			footerView.showLoading();
			if (adapter != null) {
				adapter.loadMore();
			}
		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout
			.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The adapter reloads first, then the outside callback is told.
			if (adapter != null) {
				adapter.retry();
			}
			if (refreshCallback != null) {
				refreshCallback.onRefresh();
			}
		}
	};

	// Switches the selected filter tab (id stored in the view's tag) and reloads the list
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab view must carry an Integer tag. Tapping the already selected tab returns
			// before anything is cleared.
			int id = (Integer) v.getTag();
			if (id == selectedTab.getSelectedId()) {
				return;
			}
			// Paging stops, and the old rows are cleared and redrawn, before the full-screen
			// loader shows and the adapter loads the new tab from the start.
			loading = false;
			selectedTab.setSelectedId(id);
			selectedTabView = v;
			listView.setSelection(0);
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			loadingView.showLoading();
			adapter.refresh();
		}
	};

	@Override
	public final void onError(VolleyError error) {
		loading = false;
		// Headers and the footer wrap the adapter in a HeaderViewListAdapter; unwrapping it counts
		// only the data rows.
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		final int count = adapter == null ? 0 : adapter.getCount();
		// If rows are on screen, the error goes to the footer so they stay visible; if there are
		// none, it fills the full-screen view.
		if (count > 0) {
			footerView.showError(error);
		} else {
			loadingView.showVolleyError(error);
		}
		// The refresh spinner stops on every error, whether or not a pull started it.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public final void onResult(boolean loading, boolean successGettingData) {
		this.loading = loading;
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		// Example: no rows and one header with countHeaders on gives a count of 1, so the list
		// shows instead of the empty message.
		if (countHeaders) {
			count += listView.getHeaderViewsCount();
		}
		if (count <= 0) {
			loadingView.showErrorType(emptyMessage);
		} else {
			loadingView.setVisibility(GONE);
			if (loading) {
				footerView.setVisibility(GONE);
			} else {
				// Fewer than 9 rows always means the end was reached; otherwise the success flag
				// decides. 5 rows with success show the end state, while 12 rows with success
				// leave hasMoreData true.
				hasMoreData = count < 9 ? false : successGettingData;
				footerView.showEndState(hasMoreData);
			}
		}
		refreshLayout.setRefreshing(false);
	}

	@Override
	public final void onProgress(int messageType) {
		// Only stored here; onResult shows it when the list turns out empty.
		this.emptyMessage = messageType;
	}

	@Override
	public final void onRequestStart() {
		// Counts the paging adapter directly, not the list's wrapped one. Existing rows get the
		// footer spinner, and an empty list gets the full-screen loader.
		if ((adapter == null ? 0 : adapter.getCount()) > 0) {
			footerView.showLoading();
		} else {
			loadingView.showLoading();
		}
	}

	public final void showEmptyView() {
		// Type 0 is also the empty message used before any onProgress call.
		loadingView.showErrorType(0);
	}

	public final void addHeaderView(View v) {
		listView.addHeaderView(v);
	}

	/**
	 * Adds a spacer above the rows. It is not an item, so tapping it reports no click.
	 */
	public final void addBlankView(View v) {
		listView.addHeaderView(v, null, false);
	}

	/**
	 * Back to the state before the first page: no paging in progress, footer hidden, list at the
	 * top and the full-screen loader shown.
	 */
	public final void reset() {
		loading = false;
		hasMoreData = false;
		footerView.setVisibility(GONE);
		listView.setSelection(0);
		loadingView.showLoading();
	}

	/**
	 * Positions the empty, loading and error content inside the full-screen view.
	 */
	public final void setEmptyGravity(int gravity) {
		((LinearLayout) loadingView.getChildAt(0)).setGravity(gravity);
	}

	/**
	 * Tapping the empty-state image or text calls the listener, e.g. to load again.
	 */
	public final void setOnEmptyClickListener(OnClickListener listener) {
		loadingView.findViewById(R.id.image).setOnClickListener(listener);
		loadingView.findViewById(R.id.text).setOnClickListener(listener);
	}

	public final void setDividerHeight(int height) {
		listView.setDividerHeight(height);
	}

	@Override
	public void setFadingEdgeLength(int length) {
		listView.setFadingEdgeLength(length);
	}

	public final void setCountHeaders(boolean countHeaders) {
		// Read only by onResult when it decides whether the list is empty.
		this.countHeaders = countHeaders;
	}

	public final SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	/**
	 * Holds the id of the chosen filter tab. The tab click listener compares against it and
	 * updates it through the protected setter, which this outer class can reach.
	 */
	public static abstract class SelectedTab {
		private int selectedId;

		protected final void setSelectedId(int selectedId) {
			this.selectedId = selectedId;
		}

		public final int getSelectedId() {
			return selectedId;
		}
	}
}
