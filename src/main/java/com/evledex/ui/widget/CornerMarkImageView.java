package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon view that draws a small mark drawable over its top-left corner.
 */
public class CornerMarkImageView extends ImageView {

    private Drawable cornerMark;

    public CornerMarkImageView(Context context) {
        super(context);
    }

    public CornerMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerMarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the mark drawable by resource id; 0 removes the mark.
     */
    public final void setCornerMark(int markRes) {
        cornerMark = markRes == 0 ? null : getResources().getDrawable(markRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerMark == null) {
            return;
        }
        // The mark keeps its own size but is never larger than half the icon.
        int width = cornerMark.getIntrinsicWidth();
        int height = cornerMark.getIntrinsicHeight();
        int maxSize = Math.min(getWidth(), getHeight()) / 2;
        if (width <= 0 || width > maxSize) {
            width = maxSize;
        }
        if (height <= 0 || height > maxSize) {
            height = maxSize;
        }
        cornerMark.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
                getPaddingTop() + height);
        cornerMark.draw(canvas);
    }
}
