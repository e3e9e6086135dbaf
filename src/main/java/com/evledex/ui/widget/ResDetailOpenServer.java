/*
 * Inflates the detail content layout and keeps no references to its views.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.evledex.R;

public class ResDetailOpenServer extends DGFrameLayout {

    public ResDetailOpenServer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.detail_res_content, this);
    }
}
