/*
 * DGFrameLayout with a public ListProgressBtn field. This class never assigns the field, so it
 * stays null until other code sets it.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evledex.ui.widget.item.ListProgressBtn;

public class DGDownloadBtnFrameLayout extends DGFrameLayout {

    public ListProgressBtn progressButton;

    public DGDownloadBtnFrameLayout(Context context) {
        super(context);
    }

    public DGDownloadBtnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DGDownloadBtnFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
