/*
 * A TextView that always reports itself focused, so a marquee ellipsize keeps scrolling even when
 * another view holds focus; it adds nothing else to TextView.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // 强制控件获取焦点，使跑马灯可以运行
        return true;
    }

}
