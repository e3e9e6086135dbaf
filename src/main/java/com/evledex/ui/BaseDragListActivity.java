/*
 * Template for screens that show one pull-to-refresh paged list. onCreate places a
 * PullableListLayout in the base content area and gets the request, adapter and parameter provider
 * from subclass factories. It then binds them together and starts the first load. Changes on the
 * management-list status URI redraw the adapter.
 */
package com.evledex.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evledex.adapter.PagedListAdapter;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.PullableListLayout;

public abstract class BaseDragListActivity extends BaseActivity
{
    protected PullableListLayout listLayout;
    protected ParamsProvider<? extends Pageable<?>> dataLoader;
    protected PagedListAdapter<? extends Pageable<?>, ?> listAdapter;
    protected PagedRequest<? extends Pageable<?>, ?> dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        listLayout = new PullableListLayout(this);
        setContentView(listLayout);
        // Keeps a value a subclass assigned before super.onCreate; otherwise the factory creates
        // one. All three must exist before bindDataSource.
        dataSource = dataSource == null ? createDataSource() : dataSource;
        listAdapter = listAdapter == null ? createListAdapter() : listAdapter;
        dataLoader = dataLoader == null ? createDataLoader() : dataLoader;
        listAdapter.bindDataSource(dataSource, dataLoader);
        listLayout.setAdapter(listAdapter);
        listLayout.setRetryListener(listAdapter.getReloadClickListener());
        // Loading starts last, after the adapter, list and retry listener are in place.
        dataSource.load();
    }

    protected abstract PagedRequest<? extends Pageable<?>, ?>  createDataSource();

    protected abstract PagedListAdapter<? extends Pageable<?> ,?>  createListAdapter();

    protected abstract ParamsProvider<? extends Pageable<?>> createDataLoader();

    @Override
    protected Uri getStatusUri()
    {
        return NotifyUris.getMgmtListStatusUri();
    }

    @Override
    protected void onStatusChanged()
    {
        super.onStatusChanged();
        // Guards against a notification arriving before onCreate has assigned the adapter.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
