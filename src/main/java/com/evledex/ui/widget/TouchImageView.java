package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers and dragged while zoomed. A tap still reaches the
 * click listener. A GalleryViewPager reads pagerCanScroll, onLeftSide and onRightSide to decide
 * whether a swipe turns the page or moves the zoomed image.
 * <p>
 * Until the first pinch the image is shown with the scale type the caller set. A new image resets
 * the zoom and that scale type.
 */
public class TouchImageView extends ImageView {

    /**
     * True while the zoomed image's left edge is at the view's left edge, so a swipe to the right
     * may go to the previous page.
     */
    public boolean onLeftSide;

    /**
     * True while the zoomed image's right edge is at the view's right edge, so a swipe to the left
     * may go to the next page.
     */
    public boolean onRightSide;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final RectF imageRect = new RectF();
    private float maxZoom = 3f;
    /**
     * Zoom relative to the image as first shown; 1 means not zoomed.
     */
    private float zoom = 1f;
    private ScaleType callerScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
        onLeftSide = true;
        onRightSide = true;
    }

    /**
     * Largest zoom factor a pinch may reach, relative to the image as first shown.
     */
    public final void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        if (zoom > maxZoom) {
            resetZoom();
        }
    }

    /**
     * True while the image is not zoomed, so every horizontal swipe belongs to the pager.
     */
    public final boolean pagerCanScroll() {
        return zoom <= 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before init has run.
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    private void resetZoom() {
        zoom = 1f;
        onLeftSide = true;
        onRightSide = true;
        if (callerScaleType != null) {
            super.setScaleType(callerScaleType);
            callerScaleType = null;
        }
    }

    /**
     * Takes over the placement the current scale type computed, so zooming starts from what is
     * on screen.
     */
    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            callerScaleType = getScaleType();
            matrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > 1f && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Continue dragging from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the zoomed image covering the view: an image smaller than the view is centred, a
     * larger one may not leave a gap at either edge. Then records which edges it touches.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(imageRect);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (imageRect.width() <= viewWidth) {
            dx = (viewWidth - imageRect.width()) / 2 - imageRect.left;
        } else if (imageRect.left > 0) {
            dx = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            dx = viewWidth - imageRect.right;
        }
        if (imageRect.height() <= viewHeight) {
            dy = (viewHeight - imageRect.height()) / 2 - imageRect.top;
        } else if (imageRect.top > 0) {
            dy = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            dy = viewHeight - imageRect.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageRect.offset(dx, dy);
        onLeftSide = imageRect.left >= -1f;
        onRightSide = imageRect.right <= viewWidth + 1f;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return false;
            }
            startMatrixMode();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = zoom * detector.getScaleFactor();
            if (newZoom > maxZoom) {
                newZoom = maxZoom;
            } else if (newZoom < 1f) {
                newZoom = 1f;
            }
            float factor = newZoom / zoom;
            zoom = newZoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            return true;
        }
    }
}
