/*
 * Tabbed management screen. onCreate inflates a ViewPager with a TabPageIndicator into the base
 * content area, fills them from the subclass's pager adapter and opens the page given in the
 * TURN_TO_PAGER_POSITION extra. onNewIntent applies the same extra when the running activity
 * receives a new intent.
 */
package com.evledex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.evledex.R;
import com.evledex.adapter.TabPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 管理ViewPager基Activity
 */
public abstract class BaseManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;
    protected TabPageIndicator tabIndicator;
    protected Handler handler = new Handler();
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_viewpager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        TabPagerAdapter adapter = createPagerAdapter();
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        // The listener is set on the indicator, which takes over the pager's page-change
        // callbacks.
        tabIndicator.setOnPageChangeListener(this);
        // Keeps every page alive, so swiping never destroys a page.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // 0, the default, leaves the pager on its first page.
        int pagerType = getIntent().getIntExtra("TURN_TO_PAGER_POSITION", 0);
        if (pagerType != 0) {
            setCurrentPage(pagerType);
        }
    }

    private void setCurrentPage(int pagerType) {
        // Accepts only positions 1 through count-1. For example, with 3 pages, 2 selects the third
        // page, while 3 or -1 is ignored.
        if (pagerType > 0 && pagerType < createPagerAdapter().getCount()) {
            viewPager.setCurrentItem(pagerType, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrentPage(intent.getIntExtra("TURN_TO_PAGER_POSITION", 0));
    }

    public abstract TabPagerAdapter createPagerAdapter();
}
