/*
 * Horizontal tab strip for the detail screen that draws an underline beneath the selected tab.
 * buildTabs measures every label from a string array, spaces the tabs across the measured width
 * and adds them hidden. showTabs then reveals chosen indices, and clicks, selectTab and clickTab
 * move the highlight and notify the listener. selectedIndex and tabWidths are shared between
 * layout, selection and onDraw.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;

import java.util.Collections;
import java.util.List;

public class ResDetailIndicator extends LinearLayout {

    private int normalTextColor;

    private int selectedTextColor;

    private int indicatorColor;

    private Paint indicatorPaint;

    private int selectedIndex;

    private int underlineHeight = 0;

    private int tabPadding = 0;

    /**
     * Text width of each label, measured at size 15, keyed by tab index; it sets both the tab's
     * layout width and the underline width.
     */
    private SparseIntArray tabWidths;

    public interface OnTabSelectedListener {
        public void onTabSelected(int tabIndex);
    }

    private OnTabSelectedListener tabSelectedListener;

    /**
     * Indexed by tab position with room for five; a slot stays null until buildTabs adds that tab.
     */
    private TextView[] tabViews;

    public ResDetailIndicator(Context context) {
        this(context, null);
    }

    public ResDetailIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResDetailIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        normalTextColor = Color.BLACK;
        selectedTextColor = Color.BLACK;
        indicatorColor = Color.BLACK;
        underlineHeight = 0;
        tabPadding = 0;
        tabViews = new TextView[5];
        tabWidths = new SparseIntArray();
        // LinearLayout skips onDraw by default, and without this call the underline would never be
        // drawn.
        this.setWillNotDraw(false);
        normalTextColor = context.getResources().getColor(R.color.dcn_light_black);
        selectedTextColor = context.getResources().getColor(R.color.detail_indicator_select);
        indicatorColor = context.getResources().getColor(R.color.detail_indicator_select);
        underlineHeight = SygApp.dp2px(context, 3);
        tabPadding = SygApp.dp2px(context, 14);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // selectedIndex starts at 0, so the first child is underlined until another tab is
        // selected; with no children nothing is drawn.
        View currentTab = this.getChildAt(selectedIndex);
        if (currentTab == null) {
            return;
        }
        // The underline spans the measured text width from the tab's left edge and is
        // underlineHeight (3dp) tall at the bottom, e.g. a tab at left 200 with width 60 on a
        // 120px-tall view gets the rectangle 200..260 by 120-underlineHeight..120.
        int width = tabWidths.get(selectedIndex);
        float left = currentTab.getLeft();
        float right = left + width;
        float top = this.getMeasuredHeight() - underlineHeight;
        float bottom = this.getMeasuredHeight();
        canvas.drawRect(left, top, right, bottom, indicatorPaint);
    }

    /**
     * Uses getMeasuredWidth, so it must run after the view is measured; with width 0 the gap comes
     * out negative.
     */
    public final void buildTabs() {
        this.removeAllViews();
        TextView tmpTv = new TextView(this.getContext());
        tmpTv.setTextSize(15);
        String[] tabs = this.getContext().getResources().getStringArray(R.array.game_detail_indicator);
        int tabsTotalWidth = 0;
        for (int i = 0; i < tabs.length; i++) {
            int width = (int) Layout.getDesiredWidth(tabs[i], tmpTv.getPaint());
            tabWidths.put(i, width);
            tabsTotalWidth += width;
        }

        // The leftover width is split into four equal gaps, so five tabs fill the row; e.g. width
        // 1080, no padding and 400 of text give gaps of 170.
        int divide = (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - tabsTotalWidth)
                / 4;
        for (int i = 0; i < tabs.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidths.get(i), LayoutParams.WRAP_CONTENT);
            // The last tab gets no right margin, so the gaps sit only between tabs.
            if (i != tabs.length - 1) {
                lp.rightMargin = divide;
            }
            addTab(tabs[i], i, lp);
        }

    }

    private void addTab(String label, final int position, LayoutParams lp) {

        TextView headerTv = new TextView(this.getContext());
        headerTv.setTextSize(14);
        headerTv.setText(label);
        headerTv.setLines(1);
        headerTv.setTag(position);
        headerTv.setPadding(0, tabPadding, 0, tabPadding);
        headerTv.setOnClickListener(tabClickListener);
        tabViews[position] = headerTv;
        if (position == selectedIndex) {
            headerTv.setTextColor(selectedTextColor);
        } else {
            headerTv.setTextColor(normalTextColor);
        }
        // Every tab starts hidden; only the indices passed to showTabs become visible.
        headerTv.setVisibility(GONE);
        this.addView(headerTv, lp);
    }

    public final void selectTab(int pos) {
        // An index at or past the child count is ignored, which also makes this a no-op before
        // buildTabs runs.
        if (this.getChildCount() <= pos) {
            return;
        }

        TextView tv = (TextView) this.getChildAt(selectedIndex);
        if (tv != null) {
            tv.setTextColor(normalTextColor);
        }

        TextView selectedTv = (TextView) this.getChildAt(pos);
        if (selectedTv != null) {
            selectedTv.setTextColor(selectedTextColor);
            // selectedIndex changes only when the new child exists, and invalidate redraws the
            // underline under the new tab.
            selectedIndex = pos;
            invalidate();
        }
    }

    public final void showTabs(List<Integer> tabIndex) {
        // Zero or one index hides the whole strip, because a single tab needs no indicator.
        if (tabIndex == null || tabIndex.size() <= 1) {
            setVisibility(GONE);
            return;
        }
        // Sorts the caller's list in place.
        Collections.sort(tabIndex);
        setVisibility(VISIBLE);
        for (Integer integer : tabIndex) {
            // Each index must be a tab already added by buildTabs, or the slot is null.
            tabViews[integer].setVisibility(VISIBLE);
        }
    }

    /**
     * Returns false for out-of-range or hidden tabs; otherwise the click goes through
     * tabClickListener, and clicking the already selected tab changes nothing.
     */
    public final boolean clickTab(int pos) {
        if (pos >= tabViews.length)
            return false;
        if (tabViews[pos].getVisibility() != VISIBLE)
            return false;
        return tabViews[pos].performClick();
    }


    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                int curPos = (Integer) tag;
                // Clicking the current tab returns early, so the listener fires only when the
                // selection really changes.
                if (curPos == selectedIndex) {
                    return;
                }
                selectTab(curPos);
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(curPos);
                }
            }

        }
    };

    public final void setOnTabSelectedListener(OnTabSelectedListener lst) {
        tabSelectedListener = lst;
    }
}
