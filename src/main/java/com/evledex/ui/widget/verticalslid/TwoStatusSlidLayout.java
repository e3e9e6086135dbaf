/*
 * Hosts a full-size content panel over a background image and a behind panel, and lets the user
 * drag the content vertically between a bottom position at offset 0 and a top position at a
 * negative minimum offset. Touches pass through onInterceptTouchEvent and onTouchEvent into a
 * ViewDragHelper, whose callback clamps each move, records currentOffset and re-lays out the
 * content, then on release settles it at one end. allowsDrag uses the state derived by updateState
 * and an optional SlidCallback to decide which directions are permitted. computeScroll drives the
 * settle animation frame by frame after slideToTop or slideToOrigin.
 */
package com.evledex.ui.widget.verticalslid;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evledex.R;

public class TwoStatusSlidLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    /**
     * Front panel that is dragged; its top edge is tracked in currentOffset.
     */
    protected SlidChildLayout content;
    private SlidChildLayout behindView;
    private SlidCallback stateListener;
    protected int contentWidth;
    protected int contentHeight;

    private int minOffset;
    private int maxOffset;
    /**
     * Last value written by updateState, one of the SlidState constants.
     */
    private int state;
    /**
     * Top of content in pixels, kept between minOffset (zero or negative) and maxOffset (0).
     */
    private int currentOffset;
    private boolean slidable;
    private ImageView backgroundImage;

    /**
     * Receives ViewDragHelper events; only content is ever moved, and every other child is clamped
     * to top 0.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        // A non-zero range lets the helper start vertical drags on the captured child.
        @Override
        public int getViewVerticalDragRange(View child) {
            return contentHeight;
        }

        // Bounds are tested on currentOffset plus dy rather than on the proposed top; e.g. with
        // minOffset -300, currentOffset -290 and dy -20 the sum -310 is below the limit, so -300
        // is returned. When allowsDrag rejects the direction, 0 (the bottom position) is returned
        // instead.
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child == content) {
                // 限制在偏移范围内
                if (currentOffset + dy < minOffset) {
                    return minOffset;
                } else if (currentOffset + dy > maxOffset) {
                    return maxOffset;
                } else if (!allowsDrag(dy)) {
                    return 0;
                } else {
                    return top;
                }
            } else {
                return 0;
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        // Keeps currentOffset in range even if the helper reports a top beyond the limits, then
        // re-lays out content so its bottom sits at contentHeight plus the absolute offset.
        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                                          int dx, int dy) {
            if (changedView == content) {
                currentOffset = top;
                if (currentOffset < minOffset) {
                    currentOffset = minOffset;
                } else if (currentOffset > maxOffset) {
                    currentOffset = maxOffset;
                }

                // 拖动进度与状态变化，目前不做处理
                if (stateListener != null) {
                    if (minOffset != 0 && currentOffset <= 0) {
                        int percent = Math.abs(100 * currentOffset / minOffset);
                    }
                    int currentState = state;
                    if (currentState != updateState() && state == SlidState.TOP) {
                    } else if (currentState != updateState() && state == SlidState.BOTTOM) {
                    } else if (currentState != updateState() && state == SlidState.HIDDEN) {
                    }
                }
                if (content != null) {
                    layoutContent(currentOffset, contentWidth, (contentHeight + getOffset()));
                }
            }
        }

        // Picks the settle target from the vertical speed: positive (downward) goes to 0, negative
        // goes to minOffset. With zero speed it snaps by position: with minOffset -300 the
        // threshold is -300 / snapDivisor = -150, so an offset of -200 goes to the top and -100
        // goes back to 0. A release in a direction that allowsDrag rejects leaves the view where
        // it is.
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Releasing any other child settles content back to 0.
            if (releasedChild != content) {
                slideToOrigin();
                return;
            }
            if (!allowsDrag(yvel)) {
                return;
            }

            if (yvel > 0) {
                // 向下
                slideToOrigin();
            } else if (yvel < 0) {
                // 向上
                slideToTop();
            } else {
                if (currentOffset < (minOffset / snapDivisor)) {
                    slideToTop();
                } else {
                    slideToOrigin();
                }
            }
        }
    };

    public TwoStatusSlidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoStatusSlidLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static final class SlidState {
        public static final int MOVING = 1;

        public static final int TOP = 2;

        public static final int BOTTOM = 3;

        public static final int HIDDEN = 4;

        protected SlidState() {
        }
    }

    /**
     * Children are added in drawing order, so content, added last, is drawn over the background
     * image, which in turn covers behindView.
     */
    private void init() {
        state = SlidState.BOTTOM;
        slidable = true;
        maxOffset = 0;

        // Sensitivity 10 divides the helper's touch slop by ten, so drags are detected after very
        // small movement.
        dragHelper = ViewDragHelper.create(this, 10.0f, dragCallback);

        behindView = new SlidChildLayout(getContext());
        behindView.setId(R.id.id_view_behind);
        addView(behindView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        backgroundImage = new ImageView(getContext());
        backgroundImage.setAdjustViewBounds(true);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImage, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        content = new SlidChildLayout(getContext());
        content.setId(View.NO_ID);
        addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * contentWidth and contentHeight come from the first pass with the parent's own specs. The
     * second pass re-measures content to exactly the inner width and to contentHeight plus the
     * size of minOffset minus vertical padding, e.g. 1000 + 300 - 0 = 1300 px when minOffset is
     * -300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (content != null) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();

            // Allowance for overdrag
            int behindWidthSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            int behindHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight + Math.abs(minOffset) - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY);
            content.measure(behindWidthSpec, behindHeightSpec);
        }
    }

    /**
     * The top state's offset, at or below 0; the bottom state is at 0.
     */
    public final void setMinOffset(int minOffset) {
        // Only stores the value; it takes effect at the next measure, clamp or settle. While it is
        // still 0 it equals maxOffset, and updateState then reports TOP rather than BOTTOM.
        this.minOffset = minOffset;
    }

    /**
     * Optional; when null, drags from the bottom are always allowed and drags from the top never
     * are.
     */
    public final void setSlidCallback(SlidCallback callback) {
        this.stateListener = callback;
    }

    protected final int getOffset() {
        return Math.abs(currentOffset);
    }

    /**
     * After RelativeLayout places the children, content is moved again to the tracked offset so a
     * relayout does not reset its position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutContent(currentOffset, contentWidth,
                (contentHeight + Math.abs(currentOffset)));
    }

    /**
     * Left is always 0; callers pass the measured content width as the right edge.
     */
    protected final void layoutContent(int top, int right, int bottom) {
        content.layout(0, top, right, bottom);
    }

    /**
     * Coordinates of the last DOWN or MOVE seen while intercepting; each MOVE is compared with the
     * previous event, not with the first touch.
     */
    private float downX;

    private float downY;

    /**
     * Steals the gesture only when the helper wants it and this method's own check also agrees.
     * That check needs a MOVE whose vertical step exceeds the touch slop, is larger than the
     * horizontal step and goes in an allowed direction. While a settle animation runs every event
     * is intercepted, and secondary pointer down or up events are intercepted at once.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isAnimating()) {
            return true;
        }

        final int action = MotionEventCompat.getActionMasked(event);
        // Called for every event so the helper tracks the gesture even when the result is false.
        boolean interceptmTouchEvent = dragHelper.shouldInterceptTouchEvent(event);
        boolean interceptmTouchEvent2 = false;
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1)
                    break;

                final int pointerIndex = MotionEventCompat.findPointerIndex(
                        event, activePointerId);
                // A lost pointer disables the check until the next DOWN.
                if (pointerIndex == -1)
                    activePointerId = -1;

                if (activePointerId == -1) {
                    break;
                } else {
                    final float x = MotionEventCompat
                            .getX(event, pointerIndex);

                    final float dx = Math.abs(x - downX);
                    final float y = MotionEventCompat
                            .getY(event, pointerIndex);
                    final float dy = Math.abs(y - downY);
                    if (dy > dragHelper.getTouchSlop() && dy > dx) {
                        if (allowsDrag(y - downY)) {
                            interceptmTouchEvent2 = true;
                        }
                    }
                    downX = x;
                    downY = y;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {

                // For a plain ACTION_DOWN the pointer-index bits are zero, so the first pointer is
                // tracked.
                int index = event.getAction();
                activePointerId = index
                        & MotionEvent.ACTION_POINTER_INDEX_MASK;
                downX = MotionEventCompat.getX(event, activePointerId);
                downY = MotionEventCompat.getY(event, activePointerId);

                interceptmTouchEvent2 = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_POINTER_DOWN: {
                return true;
            }
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Resetting to zero ends the gesture; the next DOWN records fresh coordinates.
                downX = 0;
                downY = 0;
                interceptmTouchEvent2 = false;
                break;
            }

            default:
                break;
        }
        new StringBuilder("interceptDrag()_").append(interceptmTouchEvent)
                .append("                interceptForTap()_").append(interceptmTouchEvent2);
        return interceptmTouchEvent && interceptmTouchEvent2;
    }

    /**
     * Feeds events to the helper unless a settle is in progress, and returning true keeps the rest
     * of the gesture coming here. Exceptions from the helper are printed and swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!isAnimating()) {
                dragHelper.processTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * dy is a movement or a velocity, and negative means upward. At the bottom the callback
     * decides each direction (canSlideUp for up, canSlideDown for down), and with no callback both
     * are allowed. At the top only downward movement is allowed, and only when canSlideUp returns
     * true. In HIDDEN only upward movement is allowed, and while moving everything is.
     */
    private boolean allowsDrag(float dy) {
        boolean allowsDrag = false;
        if (updateState() == SlidState.HIDDEN) {
            if (dy < 0) {
                allowsDrag = true;
            } else {
                allowsDrag = false;
            }
        } else if (updateState() == SlidState.BOTTOM) {
            if (stateListener != null) {
                if (dy < 0) {
                    allowsDrag = stateListener.canSlideUp();
                } else {
                    allowsDrag = stateListener.canSlideDown();
                }
            } else {
                allowsDrag = true;
            }
        } else if (updateState() == SlidState.TOP) {
            if (dy > 0 && stateListener != null) {
                allowsDrag = stateListener.canSlideUp();
            } else {
                allowsDrag = false;
            }
        } else {
            allowsDrag = true;
        }
        return allowsDrag;
    }

    /**
     * Recomputes and stores state from currentOffset. minOffset is tested first, so when both
     * limits are 0 the result is TOP, and any value strictly between the limits gives MOVING.
     */
    private int updateState() {
        if (currentOffset == minOffset) {
            return state = SlidState.TOP;
        } else if (currentOffset == maxOffset) {
            return state = SlidState.BOTTOM;
        } else {
            return state = SlidState.MOVING;
        }
    }

    /**
     * Each frame advances the settle started by slideToTop or slideToOrigin and schedules the next
     * frame until the helper reports it has finished.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * continueSettling also advances the animation by one step, so each call here moves the view
     * as a side effect.
     */
    private boolean isAnimating() {
        return updateState() == SlidState.MOVING
                && dragHelper.continueSettling(true);
    }

    /**
     * smoothSlideViewTo returns false when content is already at the target, and in that case no
     * frame is scheduled.
     */
    public final void slideToTop() {
        if (dragHelper.smoothSlideViewTo(content, 0, minOffset)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public final void slideToOrigin() {
        if (dragHelper.smoothSlideViewTo(content, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    /**
     * Divides minOffset to give the snap threshold used on a release with no vertical speed.
     */
    private int snapDivisor = 2;
}
