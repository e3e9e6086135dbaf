/*
 * Inflates the static title row shown above the search history list.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evledex.R;

/**
 * Title row above the search history list.
 */
public class SearchHistoryHeader extends FrameLayout {

    public SearchHistoryHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_search_history_header, this);
    }
}
