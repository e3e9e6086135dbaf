/*
 * List adapter for a paged list of gifts that shows each entry in a GiftItem, reusing the recycled
 * view when there is one and binding it with setGift.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.data.api.to.GiftListTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.ui.widget.item.GiftItem;

public final class GiftAdapter extends PagedListAdapter<PagedDataTO<GiftListTO, GiftTO>, GiftTO> {

    private Context context;

    public GiftAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftTO item = getItemAt(position);
        if (convertView == null) {
            convertView = new GiftItem(context);
        }
        ((GiftItem) convertView).setGift(item);
        return convertView;
    }
}
