/*
 * Wraps child views left to right into lines, like words in a paragraph. Children come from a
 * ListAdapter: setAdapter registers an observer, and every data change re-creates all child views
 * through fillTags. onMeasure and onLayout then apply the same wrapping rule with 8dp gaps between
 * tags and between lines, so the positions match the measured size.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.evledex.SygApp;

/**
 * Lays the adapter's views out left to right, wrapping to a new line when a view no longer fits
 * the width.
 */
public class TagCloudLayout extends ViewGroup {

    private ListAdapter adapter;
    private final int tagSpacing;
    private final int lineSpacing;

    /**
     * Both a data change and an invalidation rebuild every tag from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillTags();
        }

        @Override
        public void onInvalidated() {
            fillTags();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagSpacing = SygApp.dp2px(context, 8);
        lineSpacing = SygApp.dp2px(context, 8);
    }

    /**
     * The observer is moved from the old adapter to the new one, so only the current adapter
     * triggers rebuilds; a null adapter just empties the layout.
     */
    public final void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillTags();
    }

    /**
     * A null convertView is passed, so the adapter must inflate a fresh view for every position on
     * every rebuild.
     */
    private void fillTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, lines never wrap and all tags sit on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A line wraps only if it already has a tag; e.g. with a 300px limit, 16px spacing and
            // widths 120, 120, 100, the third tag would need 372px, so it starts a new line. A
            // single tag wider than the limit still gets a line of its own.
            if (lineWidth > 0 && lineWidth + tagSpacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + lineSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing is added only between tags, never before the first one on a line.
            lineWidth += (lineWidth > 0 ? tagSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY takes the given width; otherwise the widest line plus padding is used, capped by
        // the size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x already includes the spacing after the previous tag, so this check matches the measure
        // step's lineWidth plus tagSpacing plus childWidth.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + tagSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Children added without params default to wrapping their content.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
