/*
 * Tabbed screen built on a ViewPager and a CustomTabPageIndicator. onCreate inflates the pager
 * layout into the base content area. When the subclass supplies an adapter, it binds the adapter
 * and selects the first tab. The tabs are rebuilt on every resume.
 */
package com.evledex.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evledex.R;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.ui.widget.CustomTabPageIndicator;

public abstract class BasePagerActivity extends BaseActivity
{
    protected ViewPager viewPager;
    protected CustomTabPageIndicator tabIndicator;
    protected TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_pager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
        tabIndicator = (CustomTabPageIndicator) findViewById(R.id.indicator);
        // Subclasses return true from isTabIndicatorEnabled to make setFitContent receive true.
        tabIndicator.setFitContent(isTabIndicatorEnabled());
        pagerAdapter = createPagerAdapter();
        // A null adapter leaves the pager and indicator unbound; onResume makes the same check
        // before repopulating the tabs.
        if (pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager);
            tabIndicator.selectPage(0);
        }
    }

    public final CustomTabPageIndicator getTabIndicator()
    {
        return tabIndicator;
    }

    protected boolean isTabIndicatorEnabled() {
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (pagerAdapter != null ) {
            tabIndicator.populateTabs();
        }
    }

    public abstract TabPagerAdapter createPagerAdapter();
}
