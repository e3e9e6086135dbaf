package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of a management page: the sectioned list with its empty and loading views laid over it.
 */
public class BaseManageLayout extends FrameLayout {

    public BaseManageLayout(Context context) {
        super(context);
    }

    public BaseManageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseManageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
