/*
 * Shows ResourceTO search results in recycled ResChargeListItem rows and colors the search keyword
 * inside each name. setResults stores the keyword and the list. getView reads both each time it
 * binds a row, and clear empties the list. The keyword must therefore be set through setResults
 * before any row is drawn.
 */
package com.evledex.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evledex.R;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.item.ResChargeListItem;

import java.util.ArrayList;
import java.util.List;

public final class ChargeListAdapter extends BaseAdapter {
    private List<ResourceTO> results = new ArrayList<>();
    private Context context;
    private String keyword;

    public ChargeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list leaves the earlier results in place. The keyword is still replaced and
     * the list refreshed, so the existing rows are redrawn with the new highlight.
     */
    public final void setResults(List<ResourceTO> list, String searchKey) {
        keyword = searchKey;
        if (list != null && !list.isEmpty()) {
            results.clear();
            results.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies only when something was actually removed, so clearing an empty adapter causes no
     * redraw.
     */
    public final void clear() {
        if (!results.isEmpty()) {
            results.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return results.size();
    }

    @Override
    public final Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ResChargeListItem convertView = view == null ? new ResChargeListItem(context) :
                (ResChargeListItem) view;
        ResourceTO resultItem = (ResourceTO) getItem(position);
        if (resultItem != null) {
            String resName = resultItem.getName();
            // Only the first occurrence is colored. For the name "SuperGame" and the keyword
            // "Game", start is 5 and the span covers 5 to 9.
            int start = resName.indexOf(keyword);
            if (start != -1) {
                SpannableStringBuilder style = new SpannableStringBuilder(resName);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_00a4ff)), start, start + keyword
                        .length(), 34);
                convertView.setName(style);
            } else {
                convertView.setName(resultItem.getName());
            }
            // Discount and icon are bound on every call because a recycled row still shows the
            // previous item's values.
            convertView.bindDiscount(resultItem.getDiscountInfo());
            ImageLoader.display(context, convertView.getIcon(), resultItem.getIconUrl());
        }
        return convertView;
    }
}
