/*
 * Expands and collapses one child (the content) when another child (the handle) is clicked,
 * animating the content's height. The constructor reads the child ids, collapsed height, duration
 * and icons from XML attributes; onFinishInflate finds the children and sets the content to the
 * collapsed height. onMeasure records the content's full height, which is the target of every
 * expand. The click listener chooses a direction from expanded, notifies the ExpandListener,
 * starts HeightAnimation and an indicator rotation, then flips expanded at once. setExpanded jumps
 * to a state without animating.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evledex.R;
import com.evledex.mgmt.domain.Keyed;

/**
 * Panel whose content expands and collapses when its handle is clicked.
 */
public class ExpandablePanel extends LinearLayout {
	/**
	 * Child ids read from the attributes; the handle and content ids must be non-zero or the
	 * constructor throws.
	 */
	private final int handleId;
	private final int contentId;
	private final int indicatorId;
	private View handleView;
	private View contentView;
	private boolean expanded = false;
	private boolean animationEnabled = true;
	/**
	 * Content height while collapsed; the default of 0 hides the content fully.
	 */
	private int collapsedHeight = 0;
	/**
	 * Full content height, refreshed on every measure pass.
	 */
	private int contentHeight = 0;
	private int animationDuration = 0;
	/**
	 * Null when no child matches indicatorId; every use checks for that.
	 */
	ImageView indicatorView;
	int expandIconRes;
	int shrinkIconRes;

	/**
	 * A no-op default lets the click code call the listener without null checks, so passing null
	 * to setExpandListener would break clicks.
	 */
	private ExpandListener listener = new NoOpExpandListener();

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Values are read by index, which follows the order of the attributes declared in this
		// styleable.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpanablePanel, 0, 0);

		collapsedHeight = (int) a.getDimension(1, 0.0f);

		// The duration defaults to 330 ms when the attribute is absent.
		animationDuration = a.getInteger(0, 330);

		int handleId = a.getResourceId(3, 0);
		if (handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer "
					+ "to a valid child.");
		}

		int contentId = a.getResourceId(2, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}

		int indicatorId = a.getResourceId(4, 0);
		// Missing icon attributes fall back to the bundled expand and shrink drawables.
		int expandIconRes = a.getResourceId(5,
			R.drawable.indicator_expand);
		int shrinkIconRes = a.getResourceId(6,
			R.drawable.indicator_shrink);

		this.handleId = handleId;
		this.contentId = contentId;
		this.indicatorId = indicatorId;
		this.expandIconRes = expandIconRes;
		this.shrinkIconRes = shrinkIconRes;

		// Recycling must follow the last read from the array.
		a.recycle();
	}

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public final void setExpandListener(ExpandListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only after inflation ends, so the lookups happen here, not in the
		// constructor.
		this.handleView = findViewById(handleId);
		if (this.handleView == null) {
			throw new IllegalArgumentException(
					"The handle attribute is must refer to an" + " existing child.");
		}

		this.contentView = findViewById(contentId);
		if (this.contentView == null) {
			throw new IllegalArgumentException(
					"The content attribute must refer to an" +
							" existing child.");
		}

		this.indicatorView = (ImageView) findViewById(indicatorId);

		// The content always starts in the collapsed state.
		android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		lp.height = this.collapsedHeight;
		contentView.setLayoutParams(lp);

		this.handleView.setOnClickListener(new HandleClickListener());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded height lets the content report its full height, which is the height an
		// expand grows to.
		this.contentView.measure(widthMeasureSpec, 0/*MeasureSpec.UNSPECIFIED*/);
		this.contentHeight = this.contentView.getMeasuredHeight();

		// Content shorter than the collapsed height has nothing to reveal, so the handle is hidden
		// unless it is the indicator, whose visibility follows animationEnabled; for example
		// collapsed 120 and content 80 hide the handle.
		if (this.contentHeight < collapsedHeight) {
			// Ignore the set collapsedSize since it is taller than the
			// actual content.
			if (handleView == indicatorView) {
				handleView.setVisibility(animationEnabled ? VISIBLE : GONE);
			} else {
				handleView.setVisibility(GONE);
			}
		} else {
			if (handleView == indicatorView) {
				handleView.setVisibility(animationEnabled ? VISIBLE : GONE);
			} else {
				handleView.setVisibility(VISIBLE);
			}
		}

		// The normal pass then measures every child, the content included, with the real specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void toggle() {
		// Going through the handle's click keeps the animation and listener calls on one path.
		findViewById(handleId).performClick();
	}

	/**
	 * The state is stored even when animation is off, but the height is changed only when it is
	 * on; contentHeight comes from the last measure, so it is 0 before the first one.
	 */
	public final void setExpanded(boolean expand) {
		expanded = expand;
		if (!animationEnabled) {
			return;
		}
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		if (this.expanded) {
			lp.height = this.contentHeight;
			contentView.setLayoutParams(lp);
			// Only an expand notifies the listener here, with a duration of 0; a collapse sends no
			// callback.
			this.listener.onExpand(this.handleView, this.contentView, 0, null);
		} else {
			lp.height = this.collapsedHeight;
			contentView.setLayoutParams(lp);
		}
		if (this.indicatorView != null) {
			indicatorView.setImageResource(expand ? shrinkIconRes : expandIconRes);
		}
	}

	private final class HandleClickListener implements View.OnClickListener {
		@Override
		public final void onClick(final View view) {
			if (!animationEnabled) {
				return;
			}

			Animation a = contentView.getAnimation();

			// While an animation runs, the click is deferred: its listener is replaced by one that
			// clicks the handle again when it ends, running the reverse move.
			if (a != null && a.hasStarted() && !a.hasEnded()) {
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public final void onAnimationEnd(Animation animation) {
						view.performClick();
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
					}

					@Override
					public final void onAnimationStart(Animation animation) {
					}
				});
			} else {
				if (expanded) {
					// The listener is notified at the start with the full duration, not when the
					// animation ends.
					a = new HeightAnimation(contentHeight, collapsedHeight);
					listener.onCollapse(handleView, contentView, animationDuration, null);
				} else {
					a = new HeightAnimation(collapsedHeight, contentHeight);
					listener.onExpand(handleView, contentView, animationDuration, null);
				}

				a.setDuration(animationDuration);
				contentView.startAnimation(a);

				if (indicatorView != null) {
					final ExpandablePanel panel = ExpandablePanel.this;
					final boolean wasExpanded = expanded;
					final long duration = animationDuration;

					// A half turn about the icon's centre; fill-after holds the turned icon until
					// the end, when the animation is cleared and the opposite icon is set in its
					// place.
					RotateAnimation ra =
							new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(duration);
					ra.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public final void onAnimationStart(Animation animation) {
						}

						@Override
						public final void onAnimationRepeat(Animation animation) {
						}

						@Override
						public final void onAnimationEnd(Animation animation) {
							panel.indicatorView.clearAnimation();
							panel.indicatorView.setImageResource(
									wasExpanded ? expandIconRes : shrinkIconRes);
						}
					});
					ra.setFillAfter(true);
					panel.indicatorView.setVisibility(View.VISIBLE);
					panel.indicatorView.startAnimation(ra);
				}

				// Flipped right away, so a later click or setExpanded sees the target state.
				expanded = !expanded;
			}
		}
	}

	private final class HeightAnimation extends Animation {
		private final int startHeight;
		private final int heightDelta;

		public HeightAnimation(int aStartHeight, int aEndHeight) {
			startHeight = aStartHeight;
			heightDelta = aEndHeight - startHeight;
		}

		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
			android.view.ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			// Linear: start 0, end 200, time 0.25 gives 50.
			lp.height = (int) (startHeight + heightDelta * interpolatedTime);
			contentView.setLayoutParams(lp);
		}

		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	private final class NoOpExpandListener implements ExpandListener {
		@Override
		public final void onExpand(View handle, View content, int duration, Keyed key) {
		}

		@Override
		public final void onCollapse(View handle, View content, int duration, Keyed key) {
		}
	}

	public interface ExpandListener {
		void onExpand(View handle, View content, int duration, Keyed key);

		void onCollapse(View handle, View content, int duration, Keyed key);
	}
}
