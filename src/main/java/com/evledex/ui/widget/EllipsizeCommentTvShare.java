/*
 * TextView that hands every touch to its movement method, so the text must be Spannable and a
 * movement method must be set.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EllipsizeCommentTvShare extends TextView {

    public EllipsizeCommentTvShare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EllipsizeCommentTvShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
    }

}
