/*
 * Renders each item of a paged ResourceTO list. It hands the recycled view and the item from the
 * base class's getItemAt to ResourceItemFactory, which builds or reuses the row.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.download.action.ResourceItemFactory;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResourceListTO;
import com.evledex.data.api.to.ResourceTO;

public final class PagedResourceAdapter extends PagedListAdapter<PagedDataTO<ResourceListTO,
        ResourceTO>,
        ResourceTO> {
    public PagedResourceAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return ResourceItemFactory.bindResourceItem(context, convertView, getItemAt(position));
    }
}
