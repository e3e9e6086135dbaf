/*
 * Row that shows the number of found results, formatted through a string resource.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evledex.R;

/**
 * Row above the search results that tells how many games were found.
 */
public class SearchCountHeader extends FrameLayout {

    private TextView countView;

    public SearchCountHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_search_count_header, this);
        countView = (TextView) findViewById(R.id.search_count_text);
    }

    /**
     * The count is passed as a format argument, so a count of 12 fills the number slot of
     * search_result_count.
     */
    public final void setCount(int count) {
        countView.setText(getResources().getString(R.string.search_result_count, count));
    }
}
