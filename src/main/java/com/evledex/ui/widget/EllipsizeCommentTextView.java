/*
 * Folds long comment text. onMeasure first measures with no line limit to count the natural lines;
 * at 9 or more lines, when expanding is not allowed, it measures again at 7 lines with an end
 * ellipsis and shows the fold button. The measuring flag blocks the requestLayout calls that
 * setMaxLines makes during onMeasure, so measuring does not schedule another layout pass.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 最多显示7行评论文字
 */
public class EllipsizeCommentTextView extends AppCompatTextView {

    /**
     * True only while onMeasure runs.
     */
    private boolean measuring;
    private boolean expandable = false; // 是否允许展开全文
    private boolean expanded; // 是否展开
    /**
     * Mirrors the limit last passed to setMaxLines, so onMeasure can tell whether it has to lift
     * it.
     */
    private int maxLines = 7;
    private View foldView; // 展开/收起按钮

    public EllipsizeCommentTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EllipsizeCommentTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        measuring = true;
        // Lifting the limit lets getLineCount return the full line count.
        if (maxLines != Integer.MAX_VALUE) {
            setMaxLines(Integer.MAX_VALUE);
        }
        // 测量view期望的原文行数
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int natureLines = getLineCount();
        // 12 natural lines and not expandable: 7 lines shown with "…" and the fold view visible; 8
        // lines are shown in full.
        if (!expandable && natureLines >= 9) {
            // 原文达到9行时折叠为7行
            setMaxLines(7);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (null != foldView) {
                foldView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != foldView) {
                // When expandable, the fold view shows only for 9 or more lines that are expanded;
                // otherwise it is hidden.
                if (natureLines < 9 || !expanded) {
                    foldView.setVisibility(View.GONE);
                }
                if (expandable && natureLines >= 9 && expanded) {
                    foldView.setVisibility(View.VISIBLE);
                }
            }
        }
        measuring = false;
    }

    @Override
    public void requestLayout() {
        // Do nothing if we are currently measuring.
        if (measuring) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        this.maxLines = maxlines;
        super.setMaxLines(maxlines); // 设置最大行数，超出就省略显示
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        // Sends every touch to the movement method so spans respond; the text must be Spannable
        // and a movement method must be set.
        return getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
    }
}
