/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager registers this view as the
 * pager's page-change listener and calls populateTabs. populateTabs builds one TabItemView per
 * adapter page, records each title's text width and each tab's desired width, and tracks the
 * widest. onMeasure turns those widths into either a scrollable strip or one shared tab width, and
 * each TabItemView reads that choice back in its own onMeasure. Pager scroll callbacks store the
 * current page and offset, scroll the strip and redraw; onDraw then paints a title-wide underline
 * that stretches toward the next tab, and every callback is forwarded to the optional listener.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.TabPagerAdapter;

public class CustomTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private int unselectedTextColor = 0xFF000000;
	private int selectedTextColor = 0xFF000000;
	/**
	 * Index of the tab styled as selected. It starts at 0, so populateTabs highlights the first
	 * tab until setSelectedTab changes it.
	 */
	private int selectedIndex;
	private int indicatorColor = 0xFF000000;

	/**
	 * Underline height in pixels, set to 6 by the constructor; onDraw places it flush with the
	 * bottom edge.
	 */
	private int indicatorHeight = 0;
	private int textWidth = 0;
	/**
	 * currentPage and positionOffset hold the page and the fraction (0 up to but not including 1)
	 * from the latest onPageScrolled. onDraw and scrollToCurrentTab both interpolate between this
	 * tab and the next using them.
	 */
	private int currentPage;
	private float positionOffset;
	private Paint indicatorPaint;
	private LinearLayout tabContainer;
	private int tabCount;
	/**
	 * Desired width per tab index, as computed in populateTabs: the title width plus twice the
	 * larger of 20dp and the count badge width.
	 */
	private SparseIntArray tabWidths = new SparseIntArray();
	/**
	 * Pixel width of each title string, so onDraw can size the underline to the text rather than
	 * to the whole tab.
	 */
	private SparseIntArray textWidths = new SparseIntArray();

	/**
	 * Largest value in tabWidths; TabItemView never measures narrower than this unless the strip
	 * is scrollable.
	 */
	private int maxTabWidth;
	/**
	 * When false, onMeasure passes an exact zero height spec to HorizontalScrollView instead of
	 * the caller's height spec.
	 */
	private boolean fitContent = false;
	/**
	 * Shared width chosen in onMeasure for the non-scrollable case. It is -1 when the width spec
	 * is UNSPECIFIED or there is at most one tab.
	 */
	private int tabWidth;
	/**
	 * True when the summed desired widths reach the available width; each tab then keeps its own
	 * desired width.
	 */
	private boolean scrollable;

	private AccelerateInterpolator accelerateInterpolator;
	private DecelerateInterpolator decelerateInterpolator;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private TabIndicatorCallback tabListener;
	private ViewPager viewPager;

	public CustomTabPageIndicator(Context context) {
		this(context, null);
	}

	public CustomTabPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups skip onDraw by default, and clearing this flag lets the underline be painted.
		setWillNotDraw(false);
		setBackgroundResource(R.color.white);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The container wraps its content width, so it can grow wider than the scroll view and be
		// scrolled.
		tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(tabContainer);
		accelerateInterpolator = new AccelerateInterpolator(1);
		decelerateInterpolator = new DecelerateInterpolator(1);
		unselectedTextColor = context.getResources().getColor(R.color.text_light_black);
		selectedTextColor = context.getResources().getColor(R.color.indicator_select);
		indicatorColor = context.getResources().getColor(R.color.indicator_select);
		indicatorHeight = 6;
		indicatorPaint = new Paint();
	}

	public final void setFitContent(boolean fitContent) {
		this.fitContent = fitContent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// The viewport is filled only for an exact width, which stretches a short tab row to the
		// full width.
		setFillViewport(mode == MeasureSpec.EXACTLY);
		int tabCount = tabContainer.getChildCount();
		// Example: with 3 tabs of desired widths 100, 120 and 140 and 600 px available, the total
		// of 360 is below 600. Because 140*3 = 420 < 600, each tab gets 600/3 = 200 px. Had the
		// total reached 600, the strip would become scrollable instead.
		if (tabCount > 1 && (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)) {
			float measuredWidth = (float) MeasureSpec.getSize(widthMeasureSpec);
			if (tabCount > 2) {
				int totalWidth = 0;
				int tabWidthsSize = tabWidths.size();
				for (int i = 0; i < tabWidthsSize; i++) {
					totalWidth += tabWidths.get(i);
				}
				if (totalWidth >= measuredWidth) {
					scrollable = true;
				} else {
					scrollable = false;
					// The width is shared equally only if every tab at the widest width still
					// fits; otherwise each tab uses maxTabWidth.
					if (maxTabWidth * tabCount < measuredWidth) {
						tabWidth = (int) (measuredWidth / (float) tabCount);
					} else {
						tabWidth = maxTabWidth;
					}
				}
			} else {
				// Exactly two tabs always split the available width in half.
				tabWidth = (int) (measuredWidth / 2f);
			}
		} else {
			tabWidth = -1;
		}
		if (!fitContent) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The new position is stored first, so the strip scroll and the redraw both see it.
		currentPage = position;
		this.positionOffset = positionOffset;
		scrollToCurrentTab();
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setSelectedTab(position);
		selectPage(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// tabCount stays 0 until populateTabs runs, so there is no tab to underline yet.
		if (tabCount == 0) {
			return;
		}
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(indicatorColor);
		final View currentTab = tabContainer.getChildAt(currentPage);
		textWidth = textWidths.get(currentPage);
		float lineWidth = currentTab.getRight() - currentTab.getLeft();
		// The line is centred under the title. A tab spanning 100..300 px with an 80 px title
		// gives lineLeft (100+300-80)/2 = 160 and lineRight 240.
		float lineLeft = (currentTab.getLeft() + currentTab.getRight() - textWidth) / 2;
		float lineRight = lineLeft + textWidth;
		// While the pager moves toward the next tab, the left edge follows t*t and the right edge
		// 1-(1-t)^2, so the line stretches before it contracts. Both edges are clamped at the next
		// title's edges. Example: current title 160..240 in a 200 px tab, next title 360..440,
		// offset 0.5. The step is max(200, 200, 200) = 200, which gives left 160+200*0.25 = 210
		// and right 240+200*0.75 = 390.
		if (positionOffset > 0f && currentPage < tabCount - 1) {
			final View nextTab = tabContainer.getChildAt(currentPage + 1);
			final int nextTextWidth = textWidths.get(currentPage + 1);
			float nextTabLeft = (nextTab.getLeft() + nextTab.getRight() - nextTextWidth) / 2;
			float nextTabRight = (nextTab.getLeft() + nextTab.getRight() + nextTextWidth) / 2;
			float translateXOffset = Math.max(lineWidth, Math.max(nextTabLeft - lineLeft, nextTabRight - lineRight));
			lineLeft = lineLeft + translateXOffset * accelerateInterpolator.getInterpolation(positionOffset);
			lineLeft = nextTabLeft < lineLeft ? nextTabLeft : lineLeft;
			lineRight += translateXOffset * decelerateInterpolator.getInterpolation(positionOffset);
			lineRight = nextTabRight < lineRight ? nextTabRight : lineRight;
		}
		// The rectangle covers the bottom indicatorHeight pixels of the measured height.
		canvas.drawRect(
				lineLeft, getMeasuredHeight() - indicatorHeight, lineRight, getMeasuredHeight(),
				indicatorPaint);
	}

	private void scrollToCurrentTab() {
		int offset = getMeasuredWidth();
		final View currentTab = tabContainer.getChildAt(currentPage);
		if (currentTab != null) {
			// The tab's left edge is placed at the viewport centre, shifted by the part of the tab
			// already scrolled past. For example, width 1080, tab left 600, tab width 200 and
			// offset 0.5 give 600-540+100 = 160.
			int newScrollX = (int) (currentTab.getLeft() - offset / 2 + currentTab.getWidth() * positionOffset);
			smoothScrollTo(newScrollX, 0);
		}
	}

	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public final void addOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public final void setTabListener(TabIndicatorCallback tabListener) {
		this.tabListener = tabListener;
	}

	public final void selectPage(int position) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * The pager must be non-null and already have an adapter, because populateTabs reads the
	 * adapter's count and titles.
	 */
	public final void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (this.viewPager != null) {
			this.viewPager.addOnPageChangeListener(this);
		}
		populateTabs();
	}

	/**
	 * Can be called again after the adapter changes, because it first clears the views, cached
	 * widths and maximum width.
	 */
	public final void populateTabs() {
		scrollable = false;
		tabContainer.removeAllViews();
		tabWidths.clear();
		textWidths.clear();
		maxTabWidth = 0;
		final PagerAdapter adapter = viewPager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			int countIndex = 0;
			// Only a TabPagerAdapter supplies a per-page count. Other adapters leave countIndex at
			// 0, so this code never makes the count view visible for them.
			if (adapter instanceof TabPagerAdapter) {
				countIndex = ((TabPagerAdapter) adapter).getPageIndex(i);
			}
			TabItemView tabItemView = new TabItemView(getContext());
			tabItemView.setTabIndex(i);
			tabItemView.setOnClickListener(tabClickListener);
			if (i == selectedIndex) {
				tabItemView.setTitleColor(selectedTextColor);
				tabItemView.setCountSelectedBackground();
			} else {
				tabItemView.setTitleColor(unselectedTextColor);
				tabItemView.setCountNormalBackground();
			}
			tabItemView.getTitleView().setText(title);
			int countWidth = 0;
			int titleWidth = (int) Layout.getDesiredWidth(title, tabItemView.getTitleView().getPaint());
			textWidths.put(i, titleWidth);
			if (countIndex > 0) {
				TextView countTv = tabItemView.getCountView();
				countTv.setVisibility(View.VISIBLE);
				// Counts of 10000 or more are shown through a format string with the count in
				// units of ten thousand; 25000, for example, passes "2".
				if (countIndex < 10000) {
					countTv.setText(String.valueOf(countIndex));
				} else {
					Context context = getContext();
					String formatStr = String.format(context.getString(R.string.format_comment_hot_2), countIndex / 10000 + "");
					countTv.setText(formatStr);
				}
				// The badge width is measured on the raw number even when the formatted text is
				// shown, plus 3dp of padding on each side.
				countWidth = (int) Layout.getDesiredWidth(String.valueOf(countIndex), tabItemView.getCountView()
						.getPaint()) + SygApp.dp2px(getContext(), 3) * 2;
			}
			// Example: a 90 px title with no count on a screen where 20dp is 40 px gives 90 + 40*2
			// = 170 px.
			int itemWidth = titleWidth + Math.max(SygApp.dp2px(getContext(), 20), countWidth) * 2;
			tabWidths.put(i, itemWidth);
			maxTabWidth = Math.max(itemWidth, maxTabWidth);
			textWidth = maxTabWidth;
			tabContainer.addView(tabItemView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Runs once after the next layout pass, when tab positions are known, to scroll to the
		// pager's current page. The listener then removes itself using the API available on the
		// running platform.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation") public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				currentPage = viewPager.getCurrentItem();
				positionOffset = 0f;
				scrollToCurrentTab();
			}
		});
	}

	/**
	 * The previous tab returns to normal styling and the new one becomes selected. The new index
	 * must be a valid child, because its view is used without a null check.
	 */
	public final void setSelectedTab(int selectedIndex) {
		if (tabCount == 0) {
			return;
		}
		TabItemView oldSelectedTab = (TabItemView) tabContainer.getChildAt(this.selectedIndex);
		if (oldSelectedTab != null) {
			oldSelectedTab.setTitleColor(unselectedTextColor);
			oldSelectedTab.setCountNormalBackground();
		}
		TabItemView selectedTab = (TabItemView) tabContainer.getChildAt(selectedIndex);
		selectedTab.setTitleColor(selectedTextColor);
		selectedTab.setCountSelectedBackground();
		this.selectedIndex = selectedIndex;
	}

	/**
	 * A tap moves the pager to the tapped tab and restyles the tabs immediately, rather than
	 * waiting for onPageSelected.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {

			int index = ((TabItemView) v).getTabIndex();
			viewPager.getCurrentItem();
			viewPager.setCurrentItem(index);
			setSelectedTab(index);
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * One tab, inflated from layout_tab_indicator, with a title and a count view. Its width comes
	 * from the enclosing indicator's measurement state.
	 */
	private final class TabItemView extends FrameLayout {

		private TextView titleView;
		private TextView countView;
		private int tabIndex;

		public TabItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.layout_tab_indicator, this);
			titleView = (TextView) findViewById(R.id.tab_indicator_text);
			countView = (TextView) findViewById(R.id.tab_indicator_count);
		}

		@Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A scrollable strip uses this tab's own desired width; otherwise the shared width
			// applies, but never less than the widest tab. The title's left margin centres it,
			// which needs the inflated title to carry RelativeLayout params.
			int width = scrollable ? tabWidths.get(tabIndex) : Math.max(tabWidth, maxTabWidth);
			int titleWidth = (int) Layout.getDesiredWidth(titleView.getText(), titleView.getPaint());
			final RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) titleView.getLayoutParams();
			layoutParams.setMargins((width - titleWidth) / 2, 0, 0, 0);
			titleView.setLayoutParams(layoutParams);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		public final void setTabIndex(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public final int getTabIndex() {
			return tabIndex;
		}

		public final TextView getTitleView() {
			return titleView;
		}

		public final TextView getCountView() {
			return countView;
		}

		public final void setTitleColor(int color) {
			titleView.setTextColor(color);
		}

		public final void setCountSelectedBackground() {
			this.countView.setBackgroundResource(R.drawable.shape_rectangle_blue);
		}

		public final void setCountNormalBackground() {
			this.countView.setBackgroundResource(R.drawable.shape_rectangle_blue_light);
		}
	}

	/**
	 * Declares no methods; setTabListener only stores an instance.
	 */
	public interface TabIndicatorCallback {
	}
}
