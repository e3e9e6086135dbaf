/*
 * Backs a ResourceTO list that only grows. addItems appends each batch, and getView hands the
 * recycled view and the item to ResourceItemFactory to build or reuse the row.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evledex.download.action.ResourceItemFactory;
import com.evledex.data.api.to.ResourceTO;

import java.util.ArrayList;
import java.util.List;

public final class ResourceListAdapter extends BaseAdapter {
    private Context context;
    private List<ResourceTO> items;

    public ResourceListAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    /**
     * The list is refreshed even when the batch is null or empty. Entries are never removed
     * through this adapter.
     */
    public final void addItems(List<ResourceTO> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return ResourceItemFactory.bindResourceItem(context, convertView, (ResourceTO) getItem
                (position));
    }
}
