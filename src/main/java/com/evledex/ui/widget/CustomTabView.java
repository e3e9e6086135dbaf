/*
 * Tab bar whose tabs are its CustomTabViewItem children. On the first pre-draw, it tags each child
 * with its index, makes itself their click listener, clicks the first tab and reapplies any badge
 * visibility requested earlier. Clicks report the tab index to the listener and then move the
 * selected styling, except for pendingTab, which is reported but never styled as selected.
 * Detaching clears the collected tabs, and attaching again re-registers the collector.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomTabView extends LinearLayout implements View.OnClickListener {

    private List<CustomTabViewItem> tabs;
    /**
     * A tab index that notifies the listener but leaves the current selection styling unchanged;
     * it is fixed at 2.
     */
    private int pendingTab = 2;
    /**
     * Stays -1 until the first click, so no previous tab is restyled at that point.
     */
    private int currentTab = -1;
    /**
     * Every visibility requested for each tab index. Entries are kept after they are applied, so
     * they can be replayed when tabs are collected again.
     */
    private final SparseIntArray pendingBadges = new SparseIntArray();
    private ViewTreeObserver.OnPreDrawListener tabCollector;
    private OnTabSelectedListener tabSelectedListener;

    public CustomTabView(Context context) {
        super(context);
        initTabs();
    }

    public CustomTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public CustomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }

    public final void setTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    private void initTabs() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        tabs = new ArrayList<>(getChildCount());
        tabCollector = new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Every child must be a CustomTabViewItem, or this cast fails.
                    CustomTabViewItem customTabView = (CustomTabViewItem) getChildAt(i);
                    customTabView.setTag(i);
                    customTabView.setOnClickListener(CustomTabView.this);
                    tabs.add(customTabView);
                }
                // Removing the listener makes collection happen once; returning false cancels this
                // frame's draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (tabs.size() > 0) {
                    selectFirstTab();
                    // Replays every badge requested before the children were collected.
                    for (int i = 0; i < pendingBadges.size(); i++) {
                        setBadgeVisibility(pendingBadges.keyAt(i), pendingBadges.valueAt(i));
                    }
                }
                return false;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(tabCollector);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After onDetachedFromWindow has cleared the tabs, the collector is registered again. It
        // is removed first so that it is never registered twice.
        if (tabs.isEmpty()) {
            getViewTreeObserver().removeOnPreDrawListener(tabCollector);
            getViewTreeObserver().addOnPreDrawListener(tabCollector);
        }
    }

    public final void selectFirstTab() {
        if (tabs.size() > 0) {
            tabs.get(0).performClick();
        }
    }

    public final void setBadgeVisibility(int tabIndex, int visibility) {
        pendingBadges.put(tabIndex, visibility);
        if (tabIndex >= 0 && tabIndex < tabs.size()) {
            tabs.get(tabIndex).setRedSpotVisibility(visibility);
        }
    }

    @Override public void onClick(View v) {
        // The tag set during collection is the child's index.
        int tab = (int) v.getTag();
        if (tab == currentTab) {
            return;
        }
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(tab);
        }
        if (tab == pendingTab) {
            return;
        }
        int animTab = tab;
        // An index outside the collected tabs falls back to tab 0.
        if (tab >= tabs.size() || tab < 0) {
            animTab = 0;
        }
        if (currentTab >= 0 && currentTab < tabs.size()) {
            // updateSelection compares against each item's own tag. Passing the same index to both
            // tabs therefore turns the old one normal and the new one selected.
            tabs.get(currentTab).updateSelection(animTab);
        }
        tabs.get(animTab).updateSelection(animTab);
        currentTab = animTab;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the tabs lets onAttachedToWindow collect the children again; the listener must
        // be set again after reattaching.
        if (tabs != null) {
            tabs.clear();
        }
        tabSelectedListener = null;
        super.onDetachedFromWindow();
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int tab);
    }
}
