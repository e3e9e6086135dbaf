/*
 * Builds a tabbed paging screen entirely in code: a tab indicator strip across the top, a
 * ViewPager filling the space below it, and a thin shade strip placed just under the indicator.
 * Subclasses supply the adapter and the ids of the indicator and pager. The view tree is built
 * once, cached in rootView, and reused by later onCreateView calls after being detached from any
 * old parent. On every view creation the pager is moved to the page given by the
 * "TURN_TO_PAGER_POSITION" argument, or page 0.
 */
package com.evledex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evledex.R;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.ui.widget.CustomTabPageIndicator;

public abstract class TabPagerFragment extends Fragment implements CustomTabPageIndicator.TabIndicatorCallback {

    protected View rootView;

    protected CustomTabPageIndicator tabIndicator;
    protected ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built only on the first call, so the indicator, pager and adapter survive later view
        // re-creation of the same fragment.
        if (rootView == null) {
            RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tabIndicator = new CustomTabPageIndicator(inflater.getContext());
            tabIndicator.setLayoutParams(tabParams);
            tabIndicator.setId(getIndicatorId());
            tabIndicator.setTabListener(this);

            RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams shadeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.shade_height));
            // The shade and the pager are both positioned by the indicator's id, so getIndicatorId
            // must keep returning the id given to the indicator above.
            shadeParams.addRule(RelativeLayout.BELOW, getIndicatorId());
            View shade = new View(inflater.getContext());
            shade.setBackgroundResource(R.drawable.indicator_tab_bg);
            shade.setLayoutParams(shadeParams);
            pagerParams.addRule(RelativeLayout.BELOW, getIndicatorId());

            TabPagerAdapter pagerAdapter = createAdapter();

            RelativeLayout layout = new RelativeLayout(inflater.getContext());
            pager = new ViewPager(inflater.getContext());
            pager.setLayoutParams(pagerParams);
            pager.setId(getPagerId());
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(pager);

            layout.addView(tabIndicator);
            layout.addView(pager);
            // Added last so the shade is drawn on top of the pager's upper edge.
            layout.addView(shade);

            rootView = layout;
        }
        // The cached view may still be attached to an earlier container, and Android throws
        // IllegalStateException when adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        int selectIndex = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectIndex = bundle.getInt("TURN_TO_PAGER_POSITION", 0);
        }
        // Runs even when the view is reused, so the pager returns to the argument page rather than
        // the page last shown.
        pager.setCurrentItem(selectIndex);

        return rootView;
    }

    public final ViewPager getPager() {
        return pager;
    }

    /**
     * Called only once, during the first view creation.
     */
    public abstract TabPagerAdapter createAdapter();

    protected abstract int getIndicatorId();

    protected abstract int getPagerId();

}
