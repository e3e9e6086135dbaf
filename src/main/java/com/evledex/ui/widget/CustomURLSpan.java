/*
 * Link span that draws its text in a settable color without an underline. A click goes to the
 * listener when one is given; otherwise URLSpan's default click handling runs.
 */
package com.evledex.ui.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class CustomURLSpan extends URLSpan {

    OnUrlClickListener mOnURLSpanClickListener;
    /**
     * ARGB link color; setTextColor replaces it, and the new color is used the next time the
     * span's draw state is updated.
     */
    int textColor = 0xFF0099FF;

    public CustomURLSpan(String src, OnUrlClickListener listener) {
        super(src);
        mOnURLSpanClickListener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        if (mOnURLSpanClickListener != null) {
            mOnURLSpanClickListener.onUrlClick(getURL());
        } else {
            super.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }
}
