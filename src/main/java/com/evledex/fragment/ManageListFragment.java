/*
 * Base for manage screens that list local items from a SortOrder data store, with selection and
 * select-all support. Items are loaded by an AsyncTaskLoader that this class drives directly: it
 * is restarted in onStart, stopped in onStop and throttled to one update per second. Subclasses
 * supply the adapter, the loading query, menu handling and an optional content URI. A change at
 * that URI reloads the list while the fragment is started. Load results toggle the empty view and
 * are passed with optional subclass arguments to the adapter.
 */
package com.evledex.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.adapter.ManageAdapter;
import com.evledex.data.enums.SortOrder;
import com.evledex.mgmt.domain.Keyed;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.widget.BaseManageLayout;
import com.evledex.ui.widget.ProgressView;
import com.evledex.ui.widget.stickylistheaders.StickyListHeadersListView;

import java.util.List;

/**
 * 管理列表fragment
 *
 */
public abstract class ManageListFragment extends UriObserverFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected BaseManageLayout manageLayout;
    protected StickyListHeadersListView listView;
    protected View emptyView;
    protected View emptyLayout;
    protected ProgressView progressView;
    protected TextView tipView;
    protected Button emptyButton;
    protected ManageLoader loader;
    protected SortOrder dataStore;
    /**
     * Created on the thread that builds the fragment (the main thread), so content-change
     * callbacks run there.
     */
    protected Handler handler = new Handler();
    private ViewGroup footContent, emptyHeader;
    private ManageChangeObserver changeObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Subclasses build the data store from the application context kept by the base class.
        dataStore = createDataStore(context);
        // The layout is built once and kept across view recreation, so header, adapter and
        // listeners are set only the first time.
        if (manageLayout == null) {
            manageLayout = (BaseManageLayout) inflater.inflate(R.layout.base_manage_fragment, null);
            View root = manageLayout;
            emptyHeader = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_empty, null);
            this.listView = (StickyListHeadersListView) root.findViewById(android.R.id.list);
            // The empty header is added before setAdapter, since list header views must be added
            // before the adapter is set.
            listView.addHeaderView(emptyHeader);
            listView.setAdapter(getAdapter());
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
            emptyView = root.findViewById(android.R.id.empty);
            emptyLayout = root.findViewById(R.id.empty_layout);
            progressView = (ProgressView) root.findViewById(R.id.loading);
            tipView = (TextView) root.findViewById(R.id.tip);
            tipView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_no_downloading, 0, 0);
            footContent = (ViewGroup) root.findViewById(R.id.foot_content);
            tipView.setText(R.string.error_no_downloading);
            emptyButton = (Button) root.findViewById(R.id.empty_btn);
            setHasOptionsMenu(true);
        }
        // A kept layout may still be attached to the old container, and a view cannot have two
        // parents, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) manageLayout.getParent();
        if (parent != null) {
            parent.removeView(manageLayout);
        }
        return manageLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView because onStart, which follows, needs it.
        loader = new ManageLoader(context);
        // Results are delivered at most once per 1000 ms, so a burst of content changes does not
        // redraw the list for each one.
        loader.setUpdateThrottle(1000);
        changeObserver = new ManageChangeObserver(handler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on each start, so the list reflects changes made while the screen was stopped.
        restartLoading();
        Uri uri = getListUri();
        if (uri != null) {
            // Observation is only active between onStart and onStop, matching the unregister in
            // onStop.
            context.getContentResolver().registerContentObserver(uri, false, changeObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops delivery while the screen is hidden; onStart restarts loading from scratch.
        loader.stopLoading();
        if (getListUri() != null) {
            context.getContentResolver().unregisterContentObserver(changeObserver);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        ManageAdapter adapter = getAdapter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ManageAdapter adapter = getAdapter();
    }

    protected abstract SortOrder createDataStore(Context context);

    public abstract boolean prepareMenu(Menu menu);

    public abstract boolean handleMenuItem(MenuItem item);

    public abstract ManageAdapter getAdapter();

    /**
     * 从数据源加载数据
     *
     * @return 列表数据
     */
    public abstract List<? extends Keyed> loadItems();

    protected abstract Uri getListUri();

    /**
     * Resetting a started loader discards its previous state, so startLoading forces a fresh
     * background load while the spinner shows.
     */
    public final void restartLoading() {
        if (loader.isStarted()) {
            loader.reset();
        }
        progressView.setVisibility(View.VISIBLE);
        loader.startLoading();
    }

    /**
     * Called from deliverResult on the main thread; a null or empty list shows the empty layout
     * and hides the spinner, and the adapter is updated in both cases.
     */
    public void onLoadFinished(Loader<List<? extends Keyed>> objectLoader,
                               List<? extends Keyed> items, Bundle args) {
        ManageAdapter adapter = getAdapter();
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            // The spinner is hidden here only for empty results, so for non-empty lists the
            // adapter update is left to handle it.
            adapter.updateData(items, args);
        }
    }

    /**
     * 提供给子类实现，在加载完成时往args里放参数
     *
     * @param items 加载的结果
     * @return bundle
     */
    protected Bundle getLoadArgs(List<? extends Keyed> items) {
        // Default of null means the adapter gets no extra arguments.
        return null;
    }

    public void reload() {
        restartLoading();
    }

    public abstract void onReload();


    final class ManageChangeObserver extends ContentObserver {

        public ManageChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change at the list URI restarts the whole load instead of patching single items.
            reload();
        }
    }

    final class ManageLoader extends AsyncTaskLoader {
        public ManageLoader(Context context) {
            super(context);
        }

        @Override
        protected final void onStartLoading() {
            // Always loads again on start, since this loader keeps no cached result to deliver.
            forceLoad();
        }

        @Override
        public final Object loadInBackground() {
            return loadItems();
        }

        @Override
        public final void deliverResult(Object data) {
            // loadInBackground returns the list from loadItems, so the unchecked cast holds.
            List<? extends Keyed> list = (List<? extends Keyed>) data;
            // Builds the subclass arguments from the same list before handing both to
            // onLoadFinished.
            onLoadFinished(this, list, getLoadArgs(list));
        }
    }

    /**
     * The count shown is the adapter's total item count, for example 12 when 12 items are listed.
     */
    public final void selectAll() {
        ManageAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.selectAll();
            int count = adapter.getCount();
            updateManageCount(count);

        }
    }

    /**
     * Inverts the current selection, so after select-all it clears it; the count shown is then the
     * number of selected keys, 0 in that case.
     */
    public final void deselectAll() {
        ManageAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.invertSelection();
            updateManageCount(adapter.getSelectedKeys().size());
        }
    }

    /**
     * The count is only shown when the host is a ManageActivity; other hosts are ignored.
     */
    private void updateManageCount(int count) {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof ManageActivity) {
            ((ManageActivity) activity).setSelectionCountText(count);
        }

    }
}
