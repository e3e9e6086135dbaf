/*
 * Places children in fixed-size cells, left to right and then down. onMeasure caps each child at
 * one cell and sizes itself from the column count. onLayout sets the column count from its actual
 * width and stores it, so measuring uses the count from the previous layout, which starts at 3.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.R;

public class FixedGridLayout extends ViewGroup {

    /**
     * 列数
     */
    int columns = 3;

    /**
     * 格子宽度
     */
    int cellWidth;

    /**
     * 格子高度
     */
    int cellHeight;

    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FixedGridLayout);

        // Attribute index 1 gives the cell width (default 300 px) and index 0 the height (default
        // 100 px).
        cellWidth = (int) a.getDimension(1,
                300);
        cellHeight = (int) a.getDimension(
                0, 100);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST lets a child be smaller than its cell but never larger.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth,
                MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight,
                MeasureSpec.AT_MOST);

        int count = getChildCount();

        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.measure(cellWidthSpec, cellHeightSpec);
        }

        int rows;
        // Rows are rounded up: 7 children in 3 columns give 3 rows; with no children the count is
        // 0 and the next check raises it to 1.
        if (count % columns == 0) {
            rows = count / columns;
        } else {
            rows = count / columns + 1;
        }
        // 至少有一行
        if (count <= columns) {
            rows = 1;
        }

        int width = resolveSize(cellWidth * columns, widthMeasureSpec);
        // One more cell height is added on top of the resolved size to leave room for the
        // half-cell offsets used in onLayout; 2 rows of 100 give 300.
        int height = resolveSize(cellHeight * rows, heightMeasureSpec) + cellHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenWidth = cellWidth;
        int screenHeight = cellHeight;

        // 计算可以放多少格子
        int columns = (right - left) / screenWidth;
        if (columns < 1) {
            columns = 1;
        }
        this.columns = columns;

        // The grid starts half a cell down and an eighth of a cell in.
        int _top = cellHeight / 2;
        int _left = cellWidth / 8;

        // 格子数量
        int count = getChildCount();
        // 所在列
        int curColumn = 0;

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            // View高度
            int height = view.getMeasuredHeight();

            // 设置View位置
            int _l = _left;

            // Each child is centred vertically in its cell, but its right edge is always one full
            // cell width from its left.
            int _t = _top + (screenHeight - height) / 2;
            int _r = _left + screenWidth;
            int _b = _top + height + (screenHeight - height) / 2;

            view.layout(_l, _t, _r, _b);

            // After the last column, the next child starts a new row back at the left offset.
            if (curColumn >= columns - 1) {
                _top = _top + screenHeight;
                _left = cellWidth / 8;
                curColumn = 0;
            } else {
                _left = _left + screenWidth;
                curColumn++;
            }
        }
    }
}
