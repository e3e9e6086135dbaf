/*
 * Base for fragments showing a paged list in a PullableListLayout fed by a PagedRequest, with an
 * adapter and a page-parameter holder. Subclasses supply these three through factory methods. The
 * base creates them once in onActivityCreated, binds the adapter to the request and holder, and
 * starts the first load. Because it observes the management list status URI, any change there
 * refreshes the visible rows without reloading.
 */
package com.evledex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.PullableListLayout;

/**
 * 分页listview fragment
 *
 * @param <E> 列表数据实体
 */
public abstract class PagedListFragment<E> extends UriObserverFragment {
    /**
     * These fields survive view recreation, so a fragment returning from the back stack keeps its
     * request, adapter and page state.
     */
    protected PagedRequest<? extends Pageable<?>, ?> loader;

    protected PagedListAdapter<? extends Pageable<E>, E> adapter;

    protected ParamsProvider<? extends Pageable<?>> dataHolder;

    protected PullableListLayout listLayout;

    /**
     * Set after the first setup so later onActivityCreated calls do not bind again or fire a
     * second first load.
     */
    boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is kept across view recreation; it must be detached from any old parent
        // before being returned.
        if (listLayout == null) {
            listLayout = new PullableListLayout(context);
        }
        // Passes whether the list is pullable; subclasses such as the balance list return true.
        listLayout.setCountHeaders(isPullable());
        ViewGroup parent = (ViewGroup) listLayout.getParent();
        if (parent != null) {
            parent.removeView(listLayout);
        }
        return listLayout;
    }

    protected boolean isPullable() {
        return false;
    }

    /**
     * Final so every paged list observes the same status URI; changes trigger onContentChanged
     * below.
     */
    @Override
    protected final Uri getObserveUri() {
        return NotifyUris.getMgmtListStatusUri();
    }

    protected abstract PagedRequest<? extends Pageable<?>, ?> createLoader();

    protected abstract ParamsProvider<? extends Pageable<?>> createDataHolder();

    protected abstract PagedListAdapter<? extends Pageable<E>, E> createAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each factory runs only when its field is still null, so retained instances are reused.
        loader = loader == null ? createLoader() : loader;
        adapter = adapter == null ? createAdapter() : adapter;
        dataHolder = dataHolder == null ? createDataHolder() : dataHolder;
        // Binding must happen before load so the adapter receives the first page's results.
        if (!initialized) {
            adapter.bindDataSource(loader, dataHolder);
            listLayout.setAdapter(adapter);
            listLayout.setRetryListener(adapter.getReloadClickListener());
            loader.load();
        }
        initialized = true;
    }

    @Override
    protected final void onContentChanged() {
        super.onContentChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
