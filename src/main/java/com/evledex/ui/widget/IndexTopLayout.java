/*
 * Builds the top of the index screen. It shows either a static image or a looping banner pager
 * with an icon indicator, plus three shortcut entries that each open a page through Navigator and
 * report a stats event. setPagerAdapter swaps the image for the pager and installs a listener that
 * treats the first and last adapter pages as wrap-around copies, jumping to the matching real
 * page. The host list's scroll drives updateScrollEffect, which fades the toolbar and restyles its
 * icons and search box as the banner scrolls away, then returns the alpha it used.
 */
package com.evledex.ui.widget;

import com.evledex.net.ServerConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.viewpagerindicator.IconPageIndicator;

public class IndexTopLayout extends DGLinearLayout {
    IconPageIndicator indicator;
    Handler handler = new Handler();
    /**
     * Page the banner shows. It starts at 1, the first real page, because page 0 is a wrap-around
     * copy of the last.
     */
    int currentPosition = 1;
    ChildViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private View topImage, viewPagerContainer, bannerView;

    public IndexTopLayout(Context context) {
        super(context);
        initView();
    }

    public IndexTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_index_top, this, true);
        topImage = view.findViewById(R.id.index_top_image);
        viewPagerContainer = view.findViewById(R.id.viewpager_with_indicator);
        viewPager = (ChildViewPager) view.findViewById(R.id.viewpager);
        indicator = (IconPageIndicator) view.findViewById(R.id.indicator);
        bannerView = view.findViewById(R.id.layout_banner);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // The banner is sized to three fifths of the screen width, e.g. 648 px high on a 1080 px
        // wide screen.
        layoutParams.height = SygApp.screenWidth * 3 / 5;
        bannerView.setLayoutParams(layoutParams);
        view.findViewById(R.id.layout_newer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openWeb(getContext(), getContext().getString(R.string.newer_guild),
                        ServerConfig.url("https://api.app.example/static/discounts/newbie_guide.html"));
                StatsReporter.reportEvent600100();
            }
        });
        view.findViewById(R.id.layout_game_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfit(getContext(), 0);
                StatsReporter.reportEvent600101();
            }
        });
        view.findViewById(R.id.layout_welfare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfit(getContext(), 1);
                StatsReporter.reportEvent500102();
            }
        });
    }

    public ChildViewPager getViewPager() {
        return viewPager;
    }

    public void setPagerAdapter(final FragmentPagerAdapter adapter) {
        topImage.setVisibility(GONE);
        viewPagerContainer.setVisibility(VISIBLE);
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        // setViewPager ignores a pager it is already bound to, so the icons are refreshed here too.
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
        // An indicator with one page or none is hidden. When no adapter is given, its visibility
        // is left as it was.
        if (this.adapter != null && this.adapter.getCount() <= 1) {
            indicator.setVisibility(GONE);
        } else if (this.adapter != null) {
            indicator.setVisibility(VISIBLE);
        }
        // Reapplies the saved position, which stays 1 until a page is selected, so the first real
        // page shows rather than the copy at 0.
        viewPager.setCurrentItem(currentPosition);
        // setOnPageChangeListener replaces any listener set by an earlier call. The wrap logic
        // reads the adapter through the field, so it uses the latest one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                // the first and last pages are wrap-around copies; jump to the matching real page
                if (currentPosition == 0) {
                    // With N adapter pages, landing on copy 0 moves to N-2; e.g. with 5 pages (3
                    // real), page 0 maps to page 3. The move is posted with a 400 ms delay, is
                    // made without animation, and updates the indicator with it.
                    currentPosition = IndexTopLayout.this.adapter.getCount() - 2;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPosition, false);
                            indicator.setCurrentItem(currentPosition);
                        }
                    }, 400);

                } else if (currentPosition == IndexTopLayout.this.adapter.getCount() - 1) {
                    // Landing on the last copy, page N-1, maps to page 1, the first real page;
                    // e.g. page 4 of 5 becomes page 1.
                    currentPosition = 1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPosition, false);
                            indicator.setCurrentItem(currentPosition);
                        }
                    }, 400);

                } else {
                    // A real page is already showing; this keeps the indicator in step with it.
                    viewPager.setCurrentItem(currentPosition, false);
                    indicator.setCurrentItem(currentPosition);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setOnViewPagerTouchListener(OnTouchListener listener) {
        viewPager.setOnTouchListener(listener);
    }


    /**
     * Call this after the adapter's data changes. It refreshes the indicator icons and reapplies
     * the rule that hides the indicator at one page or fewer.
     */
    public void notifyIndicatorDataChanged() {
        indicator.notifyDataSetChanged();
        if (this.adapter != null) {
            indicator.setVisibility(this.adapter.getCount() <= 1 ? GONE : VISIBLE);
        }
    }


    public void showTopImage() {
        topImage.setVisibility(VISIBLE);
        viewPagerContainer.setVisibility(GONE);
    }

    public void showViewPager() {
        topImage.setVisibility(GONE);
        viewPagerContainer.setVisibility(VISIBLE);
    }

    public float updateScrollEffect(AbsListView view, int firstVisibleItem, View llTitle,
                                    View llToolbar, ImageView ivDownload, ImageView ivIndexIcon,
                                    TextView tvSearch, int headerViewCount) {
        float alpha;
        View c = view.getChildAt(0);
        // When no child is laid out yet, the alpha is 0 and none of the passed views change.
        if (c == null) {
            alpha = 0f;
        } else if (firstVisibleItem == 0) {
            // This branch runs only with firstVisibleItem 0, so the product is zero and scrollY is
            // how far the first row has moved up.
            int scrollY = -c.getTop() + firstVisibleItem * c.getHeight();
            // The fade completes when the banner has scrolled up to 56 dp short of its full
            // height. Alpha is scrollY over that span, capped at 1; e.g. a 648 px banner with 56
            // dp as 168 px gives a span of 480, so scrollY 240 yields alpha 0.5.
            int maxTransJudge = bannerView.getHeight() - SygApp.dp2px(context, 56);
            int maxTrans = scrollY >= maxTransJudge ? maxTransJudge : scrollY;
            alpha = (float) maxTrans / maxTransJudge;
            llToolbar.setAlpha(alpha);
            // The download icon fades out and back in: alpha 0 gives 1.0, 0.5 gives 0.1, and 1
            // gives 1.0 again. This runs only when headerViewCount is 0 or less.
            if (headerViewCount <= 0) {
                if (alpha < 0.5) {
                    ivDownload.setAlpha(0.1f + 0.9f * (1 - alpha * 2));
                } else {
                    ivDownload.setAlpha(0.1f + 0.9f * (alpha - 0.5f) * 2);
                }
            }
            // Below 0.2 the banner counts as uncovered: the toolbar and title hide, the index icon
            // shows and the search box takes its white style.
            if (alpha < 0.2f) {
                llToolbar.setVisibility(View.GONE);
                llTitle.setVisibility(View.GONE);
                ivIndexIcon.setVisibility(View.VISIBLE);
                setSearchStyle(tvSearch, R.drawable.bg_index_search_white, Color.WHITE, R.drawable.home_toolbar_ic_search);
            } else {
                showNormalToolbar(llTitle, llToolbar, ivIndexIcon);
                setSearchStyle(tvSearch, R.drawable.bg_index_search, Color.parseColor("#dddddd"), R.drawable.ic_search_black);
            }
            // The download icon switches to its dark image at alpha 0.8, later than the toolbar
            // and search box, which switch at 0.2.
            if (alpha < 0.8) {
                ivDownload.setImageResource(R.drawable.home_toolbar_ic_download);
            } else {
                ivDownload.setImageResource(R.drawable.ic_download_black);
            }

        } else {
            // Once the first row has scrolled off, the toolbar is fully opaque in its normal
            // style.
            alpha = 1f;
            llToolbar.setAlpha(1);
            ivDownload.setImageResource(R.drawable.ic_download_black);
            showNormalToolbar(llTitle, llToolbar, ivIndexIcon);
            setSearchStyle(tvSearch, R.drawable.bg_index_search, Color.parseColor("#dddddd"), R.drawable.ic_search_black);
        }
        return alpha;
    }

    private static void showNormalToolbar(View llTitle, View llToolbar, ImageView ivIndexIcon) {
        llToolbar.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
        ivIndexIcon.setVisibility(View.GONE);
    }

    private void setSearchStyle(TextView tvSearch, int bgDrawable, int textColor, int drawableId) {
        tvSearch.setBackgroundResource(bgDrawable);
        tvSearch.setTextColor(textColor);
        Drawable left = context.getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; zero bounds would draw nothing.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        tvSearch.setCompoundDrawables(left, null, null, null);
    }
}
