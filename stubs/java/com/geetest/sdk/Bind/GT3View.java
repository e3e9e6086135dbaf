/*
 * Stand-in for the Geetest GT3 SDK's success animation: a check mark drawn into a circle over
 * 600 ms; the finish listener runs when the drawing is complete.
 */
package com.geetest.sdk.Bind;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GT3View extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private OnFinishListener onFinishListener;

    public GT3View(Context context) {
        super(context);
        init();
    }

    public GT3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void play() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f - paint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        // The circle takes the first half of the animation, the check mark the second.
        float circle = Math.min(progress * 2f, 1f);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 360f * circle, false, paint);
        float mark = Math.max(progress * 2f - 1f, 0f);
        if (mark > 0) {
            float x1 = cx - r * 0.45f, y1 = cy;
            float x2 = cx - r * 0.1f, y2 = cy + r * 0.35f;
            float x3 = cx + r * 0.5f, y3 = cy - r * 0.3f;
            float first = Math.min(mark * 2f, 1f);
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
            if (mark > 0.5f) {
                float second = (mark - 0.5f) * 2f;
                canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
            }
        }
    }
}
