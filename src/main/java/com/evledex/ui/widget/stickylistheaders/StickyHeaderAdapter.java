package com.evledex.ui.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter whose rows are grouped under section headers. Consecutive rows with the same header
 * id share one header.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    /**
     * Returns the header view for the section that the row at position belongs to. convertView is
     * a header view this adapter returned before, or null.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Returns the id of the section that the row at position belongs to.
     */
    long getHeaderId(int position);
}
