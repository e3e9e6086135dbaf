/*
 * Draws a six-cell password box inside the padding: an outer border, five dividers, and a filled
 * dot centred in each of the first shown cells. setPasswordShow clamps the count and invalidates
 * the view, so onDraw repaints with the new number of dots. The view receives only a count and
 * never the digits.
 */
package pay.winner.cn.paylibrary.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The six boxes of the payment password; a dot in each box for every digit typed so far.
 */
public class PawFrame extends View {

    private static final int LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shown;

    public PawFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border stroke is one dp wide, whatever the screen density.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#bbbbbb"));
        dotPaint.setColor(Color.parseColor("#333333"));
    }

    /**
     * @param count how many digits are typed (0 to 6)
     */
    public void setPasswordShow(int count) {
        // A count of 8 draws 6 dots, and -1 draws none.
        shown = Math.max(0, Math.min(LENGTH, count));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / LENGTH;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        canvas.drawRect(left, top, left + width, top + height, borderPaint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(left + cell * i, top, left + cell * i, top + height, borderPaint);
        }
        // The radius is an eighth of the smaller of cell width and content height. A content area
        // 300 px wide and 60 px tall gives 50 px cells and a 6.25 px radius.
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < shown; i++) {
            canvas.drawCircle(left + cell * i + cell / 2, top + height / 2, radius, dotPaint);
        }
    }
}
