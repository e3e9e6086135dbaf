package com.evledex.ui.widget.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of a StickyListHeadersListView: the adapter's item view, with the section header above
 * it when the row starts a section.
 */
public class HeaderWrapper extends LinearLayout {

    private View itemView;
    private View headerView;

    public HeaderWrapper(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Puts the given views into this row. header is null for a row that does not start a section.
     */
    final void update(View item, View header) {
        if (itemView != item) {
            if (itemView != null) {
                removeView(itemView);
            }
            detach(item);
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView = item;
        }
        if (headerView != header) {
            if (headerView != null) {
                removeView(headerView);
            }
            if (header != null) {
                detach(header);
                addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            headerView = header;
        }
    }

    private static void detach(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public final View getItemView() {
        return itemView;
    }

    final View getHeaderView() {
        return headerView;
    }

    final boolean hasHeader() {
        return headerView != null;
    }
}
