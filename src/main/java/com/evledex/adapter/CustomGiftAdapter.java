/*
 * List adapter for a paged list of custom gifts: each row is a GiftItem view, created only when no
 * recycled view is given, and filled with the entry from getItemAt through setCustomGift.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.CutomGlfitListTo;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.ui.widget.item.GiftItem;

public final class CustomGiftAdapter extends PagedListAdapter<PagedDataTO<CutomGlfitListTo, CustomGiftTo>, CustomGiftTo> {
    
	private Context context;

	public CustomGiftAdapter(Context context) {
        super(context);
        this.context = context;
    }
 
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CustomGiftTo data = getItemAt(position);
        if (convertView == null) {
            convertView = new GiftItem(context);
        }
        ((GiftItem) convertView).setCustomGift(data);
        return convertView;
    }
    

}
