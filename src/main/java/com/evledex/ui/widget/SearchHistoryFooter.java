package com.evledex.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evledex.R;

/**
 * "Clear history" row below the search history list; the screen handles its click.
 */
public class SearchHistoryFooter extends FrameLayout {

    public SearchHistoryFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_search_history_footer, this);
    }
}
