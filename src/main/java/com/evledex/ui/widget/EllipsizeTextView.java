/*
 * Shows text cut to a line cap and lets a click switch between the capped and full heights. On the
 * first measure pass onMeasure measures the text twice, once without a cap and once at maxLines,
 * and keeps both heights and the width. Later passes measure again for the current state and set
 * the toggle view's visibility and label. A click either calls setExpanded, which asks for a new
 * layout, or, with animation on, runs ExpandAnimation, whose listener writes the final state.
 * Every setMaxLines call made inside onMeasure triggers requestLayout, which the measuring flag
 * swallows.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.evledex.R;

/**
 * Expandable TextView
 */

public class EllipsizeTextView extends TextView implements View.OnClickListener {

	/**
	 * The default number of lines at which to collapse this TextView. Default is 7 lines.
	 */
	private static final int DEFAULT_COLLAPSED_LINES = 7;

	/**
	 * The minimum amount of animation duration to use for expanding or collapsing.
	 */
	private static final int MIN_ANIMATION_DURATION_MS = 350;

	/**
	 * The maximum amount of animation duration to use for expanding or collapsing.
	 */
	private static final int MAX_ANIMATION_DURATION_MS = 600;

	/**
	 * Read by onMeasure to pick between the two heights and the toggle label.
	 */
	private boolean expanded;

	/**
	 * True while ExpandAnimation runs; it stops a second click from starting another animation and
	 * stops the reused-view recompute in onMeasure.
	 */
	private boolean animating;

	/**
	 * The height of this TextView in its collapsed state.
	 */
	private int collapsedHeight;

	/**
	 * Line cap for the collapsed state; compared with getLineCount to decide whether a toggle is
	 * needed at all.
	 */
	private int maxLines = DEFAULT_COLLAPSED_LINES;

	/**
	 * Optional label; every use is null-checked, so the view works without one.
	 */
	private TextView toggleView;

	private int expandedHeight;

	/**
	 * The first pass records the heights and width that applyHeight and ExpandAnimation use later.
	 */
	private boolean measuredOnce = false;

	private int collapsedWidth;

	/**
	 * Set for the length of onMeasure so requestLayout can ignore the calls that setMaxLines makes
	 * there.
	 */
	private boolean measuring;

	private boolean animationEnabled = false;

	public EllipsizeTextView(Context context) {
		super(context);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
	}

	@Override
	public void requestLayout() {
		// Without this, each setMaxLines inside onMeasure would schedule another layout pass,
		// which would measure again and repeat.
		if (measuring) {
			return;
		}
		super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		if (!measuredOnce) {
			measuredOnce = true;
			if (maxLines != Integer.MAX_VALUE) {
				// Lift the cap so the line count and height cover the whole text.
				setMaxLines(Integer.MAX_VALUE);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int lineCount = getLineCount();
			// Text that fits in maxLines needs no toggle; the click listener is only added, never
			// removed, here.
			if (lineCount <= maxLines) {
				if (toggleView != null) {
					toggleView.setVisibility(GONE);
				}
			} else {
				setOnClickListener(this);
				if (toggleView != null) {
					toggleView.setVisibility(VISIBLE);
				}
			}

			collapsedWidth = getMeasuredWidth();
			expandedHeight = getMeasuredHeight();
			// Restore the cap and measure again for the collapsed height; for example, 12 lines of
			// 20 px give about 240 px uncapped and about 140 px at 7 lines.
			setMaxLines(maxLines);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			collapsedHeight = getMeasuredHeight();
			setMeasuredDimension(collapsedWidth, expanded ? expandedHeight : collapsedHeight);
		} else {

			// Later passes also measure uncapped first; when expanded the TextView's own cap stays
			// lifted.
			if (maxLines != Integer.MAX_VALUE) {
				setMaxLines(Integer.MAX_VALUE);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int lineCount = getLineCount();
			// Only a collapsed view with too many lines gets the cap put back and a second
			// measure, so its measured size is the capped one.
			if (!expanded && lineCount > maxLines) {
				setMaxLines(maxLines);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			if (lineCount <= maxLines) {
				if (toggleView != null) {
					toggleView.setVisibility(GONE);
				}
			} else {
				setOnClickListener(this);
				if (toggleView != null) {
					toggleView.setVisibility(VISIBLE);
				}
			}
			if (expanded) {
				if (toggleView != null) {
					toggleView.setText(getResources().getString(R.string.fold));
				}
			} else {
				if (toggleView != null) {
					toggleView.setText(getResources().getString(R.string.all));
				}
			}
			// A reused view gets both heights rebuilt from the line height: with 20 px lines, 12
			// lines and a cap of 7, expanded is 241 and collapsed is 141.
			if (animationEnabled && getTag(R.id.tag_expandable_text_view_reused) != null && !animating) {
				setTag(R.id.tag_expandable_text_view_reused, null);
				// The view was reused: recompute both heights from the line height and apply the current state.
				int lineHeight = getLineHeight();
				expandedHeight = (getLineCount() * lineHeight) + 1;
				collapsedHeight = (lineHeight * maxLines) + 1;
				applyHeight(expanded ? expandedHeight : collapsedHeight);
			}
		}
		measuring = false;
	}

	/**
	 * A null view is ignored; the toggle's parent is cast to ViewGroup and gets this view as click
	 * listener, so the toggle must already sit in a ViewGroup.
	 */
	public final void setToggleView(TextView view) {
		if (view == null) {
			return;
		}
		this.toggleView = view;
		((ViewGroup) this.toggleView.getParent()).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (animationEnabled) {
			if (!animating) {
				animating = true;
				Animation anim = new ExpandAnimation();
				startAnimation(anim);
			}
		} else {
			setExpanded(!expanded);
		}
	}

	/**
	 * Set the expanded state of this view and lay it out again if the state changes.
	 *
	 * @param expanded
	 *            {@code true} to set this view to the expanded state, {@code false} to set it
	 *            to the collapsed state.
	 */
	public final void setExpanded(boolean expanded) {
		// Same state is a no-op, so no extra layout pass is requested.
		if (this.expanded == expanded) {
			return;
		}

		this.expanded = expanded;
		requestLayout();
		invalidate();
	}

	/**
	 * Takes effect at the next measure pass, since onMeasure reads the field.
	 */
	public final void setCollapsedLines() {
		this.maxLines = 5;
	}

	/**
	 * Requires layout params to be present; the width is pinned to the width from the first
	 * measure.
	 */
	private void applyHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = collapsedWidth;
		lp.height = height;
		setLayoutParams(lp);
	}

	public final void disableAnimation() {
		this.animationEnabled = false;
	}

	private final class ExpandAnimation extends Animation {

		private final int startHeight;
		private final int heightDelta;

		public ExpandAnimation() {
			// Calculate start and target height for the animation.
			final int targetHeight;
			// Direction comes from the state before the click: expanded animates down to
			// collapsed, collapsed animates up.
			if (expanded) {
				startHeight = expandedHeight;
				targetHeight = collapsedHeight;
			} else {
				startHeight = collapsedHeight;
				targetHeight = expandedHeight;
				// Show all lines while expanding.
				setMaxLines(Integer.MAX_VALUE);
			}

			heightDelta = targetHeight - startHeight;
			// About 1.5 ms per pixel, kept between 350 and 600: a 100 px change gives 150, raised
			// to 350; 300 px gives 450; 500 px gives 750, cut to 600.
			long duration = Math.abs(heightDelta) * 3 / 2;
			if (duration < MIN_ANIMATION_DURATION_MS) {
				duration = MIN_ANIMATION_DURATION_MS;
			} else if (duration > MAX_ANIMATION_DURATION_MS) {
				duration = MAX_ANIMATION_DURATION_MS;
			}
			setDuration(duration);
			setAnimationListener(new ToggleAnimationListener(expanded));
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear step from the start height: start 140, delta 100, time 0.5 gives 190.
			applyHeight(startHeight + Math.round(heightDelta * interpolatedTime));
		}
	}

	private final class ToggleAnimationListener implements Animation.AnimationListener {

		private final boolean wasExpanded;

		public ToggleAnimationListener(boolean wasExpanded) {
			this.wasExpanded = wasExpanded;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			animating = true;
			// When expanding, this flips the state and requests layout; when collapsing it is
			// already true, so nothing changes.
			setExpanded(true);
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			animating = false;
			if (wasExpanded) {
				// The cap is reapplied only after a collapse finishes, so the text stays whole
				// while the height shrinks.
				setMaxLines(maxLines);
			}
			// Written directly, so no new layout is requested for the final state.
			expanded = !wasExpanded;
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
			// Do nothing.
		}
	}
}
