package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView for a page made of sections.
 * <ul>
 * <li>It never scrolls by itself to bring a focused child on screen.</li>
 * <li>A descendant tagged "sticky" stays pinned to the top once it has scrolled up to it, until
 * the next sticky view pushes it out.</li>
 * <li>Descendants tagged with a number ("0", "1", ...) are sections: the listener hears which
 * section is at the top, and scrollToTag brings a section to the top, below the pinned view.</li>
 * </ul>
 */
public class NoChildFocusStickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    /**
     * Told the scroll distance from the top on every scroll.
     */
    public interface OnScrollDistanceListener {
        void updateToolbarElevation(int topDistance);
    }

    /**
     * Told the number of the section that has reached the top.
     */
    public interface OnSectionChangeListener {
        void onSectionChange(int section);
    }

    private OnScrollDistanceListener scrollDistanceListener;
    private OnSectionChangeListener sectionChangeListener;

    private final List<View> stickyViews = new ArrayList<>();
    private final List<View> sectionViews = new ArrayList<>();
    private View pinnedView;
    private int pinnedOffset;
    private int currentSection = -1;
    /**
     * Set while a touch that started on the pinned view is being redirected to that view.
     */
    private boolean redirectTouch;
    private int redirectOffset;

    public NoChildFocusStickyScrollView(Context context) {
        super(context);
    }

    public NoChildFocusStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoChildFocusStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setOnScrollDistanceListener(OnScrollDistanceListener listener) {
        this.scrollDistanceListener = listener;
    }

    public final void setOnSectionChangeListener(OnSectionChangeListener listener) {
        this.sectionChangeListener = listener;
    }

    /**
     * Keeps the scroll position when a child takes focus or asks to be shown.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    /**
     * Stops a running fling.
     */
    public final void stopScroll() {
        fling(0);
    }

    /**
     * Scrolls so that the view with the given tag sits just below the pinned view.
     */
    public final void scrollToTag(String tag) {
        View target = findViewWithTag(tag);
        if (target == null) {
            return;
        }
        int y = getTopInContent(target) - getPinnedHeight(target);
        smoothScrollTo(0, Math.max(0, y));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        sectionViews.clear();
        if (getChildCount() > 0) {
            collectTagged(getChildAt(0));
        }
        updatePinnedView();
        updateSection();
    }

    private void collectTagged(View view) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (STICKY_TAG.equals(text)) {
                stickyViews.add(view);
            } else if (TextUtils.isDigitsOnly(text) && text.length() > 0) {
                sectionViews.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTagged(group.getChildAt(i));
            }
        }
    }

    /**
     * Top of a descendant measured from the top of the scrolled content.
     */
    private int getTopInContent(View view) {
        int top = view.getTop();
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        Object parent = view.getParent();
        while (view != content && parent instanceof View && parent != this) {
            view = (View) parent;
            top += view.getTop();
            parent = view.getParent();
        }
        return top;
    }

    /**
     * Height of the sticky view that will be pinned when target is at the top; 0 if none.
     */
    private int getPinnedHeight(View target) {
        int targetTop = getTopInContent(target);
        int height = 0;
        for (View sticky : stickyViews) {
            if (sticky.getVisibility() == VISIBLE && getTopInContent(sticky) < targetTop) {
                height = sticky.getHeight();
            }
        }
        return height;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updatePinnedView();
        updateSection();
        if (scrollDistanceListener != null) {
            scrollDistanceListener.updateToolbarElevation(t);
        }
    }

    private void updatePinnedView() {
        View pinned = null;
        View next = null;
        int scrollY = getScrollY();
        for (View sticky : stickyViews) {
            if (sticky.getVisibility() != VISIBLE) {
                continue;
            }
            int top = getTopInContent(sticky);
            if (top <= scrollY) {
                if (pinned == null || top > getTopInContent(pinned)) {
                    pinned = sticky;
                }
            } else if (next == null || top < getTopInContent(next)) {
                next = sticky;
            }
        }
        pinnedOffset = 0;
        if (pinned != null && next != null) {
            int distance = getTopInContent(next) - scrollY;
            if (distance < pinned.getHeight()) {
                pinnedOffset = distance - pinned.getHeight();
            }
        }
        if (pinned != pinnedView) {
            pinnedView = pinned;
        }
        invalidate();
    }

    private void updateSection() {
        if (sectionViews.isEmpty()) {
            return;
        }
        int line = getScrollY() + (pinnedView != null ? pinnedView.getHeight() + pinnedOffset : 0);
        int section = -1;
        int sectionTop = Integer.MIN_VALUE;
        int firstSection = -1;
        int firstTop = Integer.MAX_VALUE;
        for (View view : sectionViews) {
            if (!isShownInContent(view)) {
                continue;
            }
            int top = getTopInContent(view);
            int number = Integer.parseInt((String) view.getTag());
            if (top < firstTop) {
                firstTop = top;
                firstSection = number;
            }
            if (top <= line && top > sectionTop) {
                sectionTop = top;
                section = number;
            }
        }
        if (section < 0) {
            section = firstSection;
        }
        if (section >= 0 && section != currentSection) {
            currentSection = section;
            if (sectionChangeListener != null) {
                sectionChangeListener.onSectionChange(section);
            }
        }
    }

    private boolean isShownInContent(View view) {
        Object parent = view;
        while (parent instanceof View && parent != this) {
            if (((View) parent).getVisibility() != VISIBLE) {
                return false;
            }
            parent = ((View) parent).getParent();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView == null) {
            return;
        }
        // The pinned view is drawn a second time at the top of the visible area.
        int left = getTopInContentLeft(pinnedView);
        canvas.save();
        canvas.translate(left, getScrollY() + pinnedOffset);
        canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
        pinnedView.draw(canvas);
        canvas.restore();
    }

    private int getTopInContentLeft(View view) {
        int left = view.getLeft();
        Object parent = view.getParent();
        while (parent instanceof View && parent != this) {
            view = (View) parent;
            left += view.getLeft();
            parent = view.getParent();
        }
        return left;
    }

    /**
     * Touches on the pinned copy are moved to where the real view lies in the content, so it
     * receives them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            redirectTouch = pinnedView != null && ev.getY() >= pinnedOffset
                    && ev.getY() <= pinnedOffset + pinnedView.getHeight();
            if (redirectTouch) {
                redirectOffset = getTopInContent(pinnedView) - getScrollY() - pinnedOffset;
            }
        }
        if (redirectTouch && pinnedView != null) {
            ev.offsetLocation(0, redirectOffset);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            redirectTouch = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
