/*
 * Shows a swipeable guide of three full-size images in a ViewPager and passes a tap on the final
 * page to one listener supplied by the caller. The inner adapter builds each page view, picks its
 * image by position and attaches the layout itself as the click handler on the last page. A
 * page-change listener keeps currentPage in step with the pager, and onClick checks both the
 * listener and that index before passing the tap on.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evledex.R;

public class GuideLayout extends FrameLayout implements View.OnClickListener {
    private ViewPager viewPager;
    private GuidePagerAdapter adapter;
    private View.OnClickListener extraClickListener;
    /**
     * Index of the selected page; only the page-change listener registered in initView updates it,
     * and it starts at 0.
     */
    private int currentPage;

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the whole guide is clickable, it consumes taps so they do not reach views
        // underneath it.
        setClickable(true);
        inflater.inflate(R.layout.guide, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive once built, so swiping back and
        // forth does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
            }
        });
    }

    public void setOnLastPageClickListener(OnClickListener listener) {
        extraClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tap is passed on only while the last page is showing, e.g. currentPage 2 with
        // getCount() 3. The last page view can exist before it is selected, so the index check
        // matters.
        if (extraClickListener != null && currentPage == adapter.getCount() - 1)
            extraClickListener.onClick(v);
    }

    public final class GuidePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so a page matches only its
            // own view.
            return arg0.equals(arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflate(getContext(), R.layout.guide_viewpager_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_view);
            view.setBackgroundColor(0xffedf5fa);
            int drawableId = R.drawable.guide_page1;
            switch (position) {
                case 1:
                    drawableId = R.drawable.guide_page2;
                    break;
                case 2:
                    drawableId = R.drawable.guide_page3;
                    break;
            }
            Glide.with(getContext()).load(drawableId).centerCrop().into(imageView);
            container.addView(view, position);
            if (position == getCount() - 1) {
                view.setOnClickListener(GuideLayout.this);
            }
            return view;

        }

        @Override
        public int getCount() {
            return 3;
        }

    }

}
