/*
 * An AutoCompleteTextView whose enoughToFilter always returns true, so suggestions are filtered
 * for any text length, including empty, whatever the threshold.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class LoginAutoCompleteTextView extends AutoCompleteTextView {

    public LoginAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginAutoCompleteTextView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
