package com.evledex.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Banner pager placed inside a scrolling list. Horizontal swipes stay with the pager instead of
 * being taken by the list, and a tap on the current page is reported as an ad click.
 */
public class ChildViewPager extends ViewPager {

    /**
     * Told when the current banner page is tapped.
     */
    public interface OnAdClickListener {
        void onAdClick();
    }

    private OnAdClickListener onAdClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setOnAdClickListener(OnAdClickListener listener) {
        this.onAdClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly vertical drag is handed back to the list so the page still scrolls.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && onAdClickListener != null) {
                    onAdClickListener.onAdClick();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
