/*
 * Base for list adapters that fill themselves page by page from a PagedRequest and report progress
 * to a LoadListener. bindDataSource registers the adapter as the request's listener, and each
 * response then lands in onResponse. There it clears the items when the ParamsProvider reports a
 * first page, appends the new list, drops duplicates and notifies the view. refresh, retry,
 * loadMore and the reload click listener only forward to the bound request, so they do nothing
 * before bindDataSource. When the item type is ResourceTO or a subclass, the adapter also receives
 * pay events from EventBus while observed.
 */
package com.evledex.adapter;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.ResponseListener;
import com.evledex.pay.PayEvent;
import com.evledex.pay.PayEventHelper;
import com.evledex.ui.widget.LoadListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * T is the page type returned by the request, and E is the item type that rows display.
 */
public abstract class PagedListAdapter<T extends Pageable<E>, E> extends BaseAdapter implements
        ResponseListener {

    protected Context context;

    /**
     * Items accumulated across pages; subclasses read them through getItemAt.
     */
    protected List<E> items = new ArrayList<>();

    protected LoadListener callback;

    protected PagedRequest<T, E> dataSource;

    /**
     * Passed unchanged to onResult with every response; nothing in this class changes it.
     */
    protected boolean autoLoad = true;

    private ParamsProvider<T> filter;

    /**
     * On a tap, the callback is told a request starts, the bound request reloads, and then any
     * footer listener runs.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onRequestStart();
            }
            if (dataSource != null) {
                dataSource.reload();
            }
            if (footerClickListener != null) {
                footerClickListener.onClick(v);
            }
        }
    };

    private View.OnClickListener footerClickListener;

    public PagedListAdapter(Context context) {
        this.context = context;
        if (callback != null) {
            callback.onProgress(0);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The response must implement Pageable; any other type throws ClassCastException here.
        Pageable page = (Pageable) response;
        List list = page.getList();
        boolean isFirstPage = true;
        // Without a ParamsProvider every response counts as a first page, so each response
        // replaces the list instead of extending it.
        if (filter != null) {
            isFirstPage = filter.isFirstPage(dataSource == null ? null : dataSource.getParams());
        }
        if (isFirstPage) {
            items.clear();
        }
        // An empty or missing page leaves the items as they are, or cleared on a first page. The
        // view is still notified and the callback is still told whether more pages exist.
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            // 去重
            List<E> all = items;
            if (all != null && !all.isEmpty()) {
                // Drops later duplicates while keeping each first occurrence in place. The list is
                // reversed and walked from its end, which is the original front. An item the set
                // has already seen is removed, and a second reverse restores the order. Example:
                // A,B,C,B reversed is B,C,B,A. The walk removes the B at index 0, leaving C,B,A,
                // and reversing gives A,B,C. Equality comes from E's equals and hashCode.
                Collections.reverse(all);
                int i = all.size() - 1;
                Set<E> seen = new HashSet<>(i + 1);
                for (; i >= 0; i--) {
                    if (!seen.add(all.get(i))) {
                        all.remove(i);
                    }
                }
                seen.clear();
                Collections.reverse(all);
            }
        }
        notifyDataSetChanged();
        if (callback != null) {
            boolean hasMore = page.hasNextPage();
            callback.onResult(hasMore, autoLoad);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public final E getItemAt(int position) {
        // An out-of-range position gives null rather than an exception.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Subscribes only when the items are resource types, and isRegistered prevents subscribing
        // twice when several observers register.
        if (isResourceType() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the method name. Code 1999 reloads the
     * list through refresh. Code 2000 lets PayEventHelper update items in place, and the view
     * redraws only if it reports a change. Other codes are ignored.
     */
    public void onEventMainThread(PayEvent event) {
        if (event.code == 1999) {
            refresh();
        } else if (event.code == 2000) {
            if (PayEventHelper.applyToItems(event, items)) {
                notifyDataSetChanged();
            }
        }
    }

    private boolean isResourceType() {
        try {
            Class<ResourceTO> cls = ResourceTO.class;
            // Reads the second type argument, E, from the direct superclass; for MineGiftAdapter
            // this gives MineGiftTO. If the class does not directly extend a parameterized
            // PagedListAdapter, the cast throws and the catch returns false.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            // True when E is exactly ResourceTO or a class assignable to it; a type variable is
            // not a Class and yields false.
            if (!cls.equals(type)) {
                if (!(type instanceof Class)) {
                    return false;
                }
                if (!ResourceTO.class.isAssignableFrom((Class<?>) type)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    /**
     * refresh and retry both call load on the request, while loadMore calls reloadWithParams.
     */
    public final void refresh() {
        if (dataSource != null) {
            dataSource.load();
        }
    }

    public final void loadMore() {
        if (dataSource != null) {
            dataSource.reloadWithParams();
        }
    }

    public final void retry() {
        if (dataSource != null) {
            dataSource.load();
        }
    }

    /**
     * 清理数据
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * 绑定数据源
     */
    public final void bindDataSource(PagedRequest dataSource,
                                     ParamsProvider filter) {
        // Must run before any loading. It passes the filter to the request and subscribes this
        // adapter, so results arrive in onResponse and onErrorResponse. A null dataSource throws
        // at setParamsProvider.
        this.dataSource = dataSource;
        this.filter = filter;
        this.dataSource.setParamsProvider(this.filter);
        this.dataSource.addListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors leave the current items untouched and only reach the callback.
        if (callback != null) {
            callback.onError(error);
        }
    }

    public final View.OnClickListener getReloadClickListener() {
        return reloadClickListener;
    }

}
