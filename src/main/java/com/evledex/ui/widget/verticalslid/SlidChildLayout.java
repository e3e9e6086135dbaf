package com.evledex.ui.widget.verticalslid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One of the two stacked layers of a TwoStatusSlidLayout: the view behind, or the content that
 * slides over it.
 */
public class SlidChildLayout extends FrameLayout {

    public SlidChildLayout(Context context) {
        super(context);
    }

    public SlidChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
