/*
 * DGRelativeLayout subtype with no added behavior. It has only the constructors that take
 * attributes, so it cannot be built from a Context alone.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DGDownloadBtnRelativeLayout extends DGRelativeLayout {

    public DGDownloadBtnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DGDownloadBtnRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
