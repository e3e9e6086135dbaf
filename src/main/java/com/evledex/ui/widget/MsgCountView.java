/*
 * Draws a red circle holding a white count, shown as 99+ above 99, and sizes itself to fit that
 * text. setCount measures the text, stores the diameter and then either requests a layout or
 * redraws. onMeasure and onDraw only read the stored values.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evledex.util.SystemUtil;

public class MsgCountView extends View {
    /**
     * Extra space in dp added around the text when computing the diameter.
     */
    private final int padding = 6;
    TextPaint textPaint;
    Paint circlePaint;
    Rect textBounds;
    int diameter;
    int count;

    public MsgCountView(Context context) {
        this(context, null);
    }

    public MsgCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MsgCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.rgb(0xe1, 0, 0));
        textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always a square of side diameter and ignores the parent's constraints;
        // before any setCount it is 0 by 0.
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of 0 draws nothing, but the view keeps the diameter measured for "0".
        if (count == 0) {
            return;
        }
        int center = diameter / 2;
        canvas.drawCircle(center, center, center, circlePaint);
        String text = count > 99 ? "99+" : String.valueOf(count);
        // The baseline sits half the text height below centre, so the text is roughly centred
        // vertically.
        canvas.drawText(text, center, center + textBounds.height() / 2, textPaint);
    }

    public void setCount(int count) {
        this.count = count;
        String text = count > 99 ? "99+" : String.valueOf(count);
        // Three-character text such as 99+ for 100 uses 10 dp instead of 12 dp to fit the circle.
        textPaint.setTextSize(SystemUtil.dpToPx(count > 99 ? 10 : 12, getContext()));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        diameter = Math.max(textBounds.height(), textBounds.width()) + SystemUtil.dpToPx(padding, getContext());
        // A new size needs a layout pass; if the width is unchanged, a redraw is enough.
        if (diameter != getMeasuredWidth()) {
            requestLayout();
        } else {
            invalidate();
        }
    }
}
