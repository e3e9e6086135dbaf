/*
 * Builds the home screen: a pull-to-refresh list of game modules under a header that holds an
 * auto-scrolling ad pager, with a toolbar of search and download buttons that restyles as the list
 * scrolls. onActivityCreated attaches the module adapter and calls loadData, whose single cached
 * request fills both the ad pager and the module list. Pull, retry, login and logout all reload
 * that same request. autoScrollTask advances the pager every five seconds while resumed. EventBus
 * stays registered from onCreate to onDestroy and drives both data refreshes and the
 * download-count icon.
 */
package com.evledex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.adapter.AdvPagerAdapter;
import com.evledex.adapter.ModuleAdapter;
import com.evledex.d.model.RunningDownloadsChangedEvent;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.dao.DownloadDao;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.GameModuleListTO;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.IndexAdvTO;
import com.evledex.data.api.to.ModuleDataTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.libcore.util.AppConfig;
import com.evledex.ui.SearchActivity;
import com.evledex.ui.widget.ChildViewPager;
import com.evledex.ui.widget.IndexTopLayout;
import com.evledex.ui.widget.PullableListLayout;
import com.evledex.ui.widget.pullableview.OnPullListener;
import com.evledex.util.AppUtils;
import com.evledex.util.DiscountViews;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends UriObserverFragment implements AbsListView.OnScrollListener {

    IndexTopLayout topLayout;

    PullableListLayout listLayout;

    private View headerLayout;
    private View headerBackground;
    private View headerContent;
    private TextView adTextView;
    private ImageView downloadIcon;
    private ImageView searchIcon;
    private View shadowView;
    private View rootView;

    /**
     * Backing list handed to moduleAdapter; each successful load clears and refills it in place
     * and then notifies the adapter.
     */
    private List<GameModuleTO> moduleList = new ArrayList<>();
    /**
     * Progress returned by IndexTopLayout.updateScrollEffect; at 1.0 or above the toolbar is drawn
     * as fully opaque (see onScroll).
     */
    private float scrollProgress;
    /**
     * Count of visible downloads from DownloadDao, passed to the download icon helpers and to the
     * scroll effect.
     */
    private int topInset;
    private ModuleAdapter moduleAdapter;
    /**
     * Created by the first loadData call; every later call reuses it through reload().
     */
    private TypedRequest<GameModuleListTO> dataRequest;
    /**
     * Set only when the host activity implements OnHeaderScrollListener, and cleared in onDetach.
     */
    private OnHeaderScrollListener headerListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host opts in to scroll notifications by implementing the interface; otherwise no
        // callback is made.
        if (context instanceof OnHeaderScrollListener) {
            headerListener = (OnHeaderScrollListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events keep arriving across view recreation.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化界面
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The whole view tree, listeners included, is built once; later calls return the cached
        // rootView after detaching it from its old parent below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, null);
            listLayout = (PullableListLayout) rootView.findViewById(R.id.list_layout);
            listLayout.getListView().setVerticalScrollBarEnabled(false);
            headerLayout = rootView.findViewById(R.id.layout_header);
            headerBackground = rootView.findViewById(R.id.layout_header_bg);
            headerContent = rootView.findViewById(R.id.layout_header_content);
            adTextView = (TextView) rootView.findViewById(R.id.toolbar_ad_text);
            downloadIcon = (ImageView) rootView.findViewById(R.id.img_download);
            searchIcon = (ImageView) rootView.findViewById(R.id.img_search);
            shadowView = rootView.findViewById(R.id.v_shadow);
            topLayout = new IndexTopLayout(getActivity());
            listLayout.addHeaderView(topLayout);
            final ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
            final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)
                    headerContent.getLayoutParams();
            // Distance the refresh spinner travels: 64dp, plus the status bar height when
            // AppConfig.isTablet() is true.
            int normalOffset = SygApp.dp2px(context, 64);
            int statusBarHeight = SystemUtil.getStatusBarHeight((Context) getActivity());
            // On tablets the header reaches under the status bar: its height grows by
            // statusBarHeight and the content is pushed down by the same amount. For example, at
            // density 3 with a 72px status bar, 56dp = 168px becomes 240px.
            if (AppConfig.isTablet()) {
                layoutParams.height = SygApp.dp2px(context, 56) + statusBarHeight;
                contentParams.topMargin = statusBarHeight;
                normalOffset += statusBarHeight;
            } else {
                layoutParams.height = SygApp.dp2px(context, 56);
                contentParams.topMargin = 0;
            }
            listLayout.getRefreshLayout().setProgressViewEndTarget(false, normalOffset);
            headerLayout.setLayoutParams(layoutParams);
            headerContent.setLayoutParams(contentParams);
            topLayout.setOnViewPagerTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Auto-scroll runs only with more than one ad, so with one or none there is
                    // nothing to restart.
                    if (advAdapter != null && 1 < advAdapter.getCount()) {
                        /* 用户触摸动画中断后重新开始 */
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Removing first leaves a single pending task, and the next automatic
                            // advance waits a full 5 seconds from the finger-up.
                            SygApp.getMainHandler().removeCallbacks(autoScrollTask);
                            SygApp.postDelayed2(autoScrollTask, 5000);
                        }
                    }
                    // Returning false leaves the touch to the pager, so swiping still works.
                    return false;
                }
            });
            topLayout.getViewPager().setOnAdClickListener(new ChildViewPager.OnAdClickListener() {
                @Override
                public void onAdClick() {
                    // Returns early when AppUtils.isRapidClick() reports a rapid repeat.
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    // The page index is shifted down by one before lookup, so page 1 opens ad 0; a
                    // null ad does nothing.
                    int index = topLayout.getViewPager().getCurrentItem();
                    if (index <= advAdapter.getCount()) {
                        IndexAdvTO advInfo = advAdapter.getAdv(index - 1);
                        if (advInfo == null) {
                            return;
                        }
                        // URL ads open a web page. Otherwise only a positive resource id opens a
                        // detail page and is reported to stats; anything else does nothing.
                        if (advInfo.isUrlAd()) {
                            Navigator.openWeb(context, advInfo.getTitle(),
                                    advInfo.getClickUrl());
                        } else if (0 < advInfo.getResourceId()) {
                            Navigator.openResourceDetailById(context,
                                    advInfo.getType(), advInfo.getResourceId());
                            StatsReporter.reportTextEvent100100(
                                    String.valueOf(advInfo.getResourceId()));
                        }
                    }
                }
            });
            listLayout.setCountHeaders(true);
            // The home list has no paging; all modules come in one response.
            listLayout.disableLoadMore();
            listLayout.setRefreshCallback(new OnPullListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            listLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls onRequestStart before loading, whereas pull refresh goes
                    // straight to loadData.
                    listLayout.onRequestStart();
                    loadData();
                }
            });
            adTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });
            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download management needs a login; without one the phone login screen is
                    // opened for a result with request code 2.
                    if (AccountSession.isLoggedIn()) {
                        Navigator.openManage(getActivity());
                    } else {
                        Navigator.openPhoneLoginForResult(getActivity(), 2);
                    }
                }
            });
        }

        // The cached view may still sit in the container from a previous creation and must be
        // detached before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView, so listLayout already exists; it receives moduleList,
        // which loadData later refills.
        moduleAdapter = new ModuleAdapter(getActivity(), moduleList);
        listLayout.setListAdapter(moduleAdapter);
        listLayout.setScrollListener(this);
        // The initial download count sets up the download icon before any
        // RunningDownloadsChangedEvent arrives.
        topInset = DownloadDao.countVisibleApks(SygApp.getInstance());
        AppUtils.setDownloadIcon(downloadIcon, scrollProgress, topInset, true);
        loadData();
    }

    /**
     * 首页数据加载
     */
    final void loadData() {
        // Any call after the first only reloads the existing request with its one listener, so
        // listeners are never added twice.
        if (dataRequest != null) {
            dataRequest.reload();
            return;
        }
        Type type = new TypeToken<GameModuleListTO>() {
        }.getType();
        Map<String, String> params = new HashMap<>();
        params.put("displayType", "1");
        dataRequest = new TypedRequest<>(getActivity(), ApiUrls.getIndexModulesUrl(),
                params, type);
        dataRequest.addListener(new ResponseListener<GameModuleListTO>() {
            @Override
            public void onResponse(GameModuleListTO module) {
                // A response can arrive after the fragment is removed; it is then dropped instead
                // of touching views.
                if (!isAdded()) {
                    return;
                }
                // A missing body or data is reported to the list as a ParseError, the same error
                // path a network failure takes.
                if (module == null || module.getData() == null) {
                    listLayout.onError(new ParseError());
                    return;
                }
                // The header bar becomes visible only after a successful response.
                headerLayout.setVisibility(View.VISIBLE);
                ModuleDataTO data = module.getData();
                // A null ad list leaves the top area as it was; an empty one switches to the
                // static top image.
                if (data.getIndexAdvTOS() != null) {
                    List<IndexAdvTO> advList = data.getIndexAdvTOS();
                    if (advList == null || advList.isEmpty()) {
                        topLayout.showTopImage();
                    } else {
                        topLayout.showViewPager();
                        // The first non-empty ad list creates the pager adapter; later responses
                        // swap its list and refresh the pages and the indicator.
                        if (advAdapter == null) {
                            advAdapter = new AdvPagerAdapter<>(
                                    getChildFragmentManager(),
                                    advList);
                            topLayout.setPagerAdapter(advAdapter);
                        } else {
                            advAdapter.setAdvList(advList);
                            advAdapter.notifyDataSetChanged();
                            topLayout.notifyIndicatorDataChanged();
                        }
                    }
                }
                List<GameModuleTO> mList = data.getModuleTo();
                if (mList != null) {
                    // DiscountViews.expandVerticalLists runs on the new modules before they are
                    // copied in; a null module list keeps the old contents.
                    DiscountViews.expandVerticalLists(mList);
                    moduleList.clear();
                    moduleList.addAll(mList);
                    moduleAdapter.notifyDataSetChanged();
                }
                listLayout.onResult(false, true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listLayout.onError(error);
            }
        });
        dataRequest.load();
    }

    /**
     * Null until the first non-empty ad list arrives; the touch listener and autoScrollTask check
     * it before use.
     */
    AdvPagerAdapter<IndexAdvTO> advAdapter;

    /**
     * Reposts itself every 5 seconds while more than one ad exists; otherwise it stops until
     * onResume posts it again.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (advAdapter != null && 1 < advAdapter.getCount()) {
                scrollToNextAd();
                SygApp.getMainHandler().postDelayed(autoScrollTask, 5000);
            }
        }
    };

    /**
     * 广告滑动
     */
    protected final void scrollToNextAd() {
        // The task runs from the main handler, so it returns when the layout or activity is gone.
        if (topLayout == null || getActivity() == null) {
            return;
        }
        ViewPager viewPager = topLayout.getViewPager();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        int next = viewPager.getCurrentItem() + 1;
        // Past the last page it jumps without animation to page 1, not 0. With count 5, from page
        // 4 next is 5, so it jumps to 1; from page 2 it animates to 3.
        if (next >= count) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(next, true);
        }
    }

    /**
     * Both login and logout reload the home data; a null event is ignored.
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null) {
            loadData();
        }
    }

    public void onEventMainThread(LogoutEvent result) {
        if (null != result) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Passes the header views and download count to the top layout, whose returned progress is
        // kept for the icon helpers and getScrollProgress.
        scrollProgress = topLayout.updateScrollEffect(view, firstVisibleItem,
                headerContent, headerBackground,
                downloadIcon, searchIcon, adTextView, topInset);
        // At full progress the bar turns solid white with an 8dp elevation on Lollipop and above.
        // Older versions have no setElevation, so a separate shadow view is shown instead.
        if (1.0f <= scrollProgress) {
            if (SystemUtil.isAboveLollipop()) {
                headerLayout.setBackgroundColor(0xffffffff);
                headerLayout.setElevation(SygApp.dp2px(context, 8));
                headerBackground.setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
        } else {
            if (SystemUtil.isAboveLollipop()) {
                headerLayout.setBackgroundResource(R.drawable.bg_black2transparent);
                headerLayout.setElevation(0);
                // Below 0.2 the extra background stays hidden, so near the top only the gradient
                // drawable shows.
                if (scrollProgress < 0.2) {
                    headerBackground.setVisibility(View.GONE);
                } else {
                    headerBackground.setVisibility(View.VISIBLE);
                }
            } else {
                shadowView.setVisibility(View.GONE);
            }
        }
        // The host is notified on every scroll callback, whatever the progress.
        if (headerListener != null) {
            headerListener.onHeaderScrolled();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /* No Operation */
    }

    /**
     * Latest value from onScroll; 0 until the first scroll event.
     */
    public final float getScrollProgress() {
        return scrollProgress;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming starts auto-scroll after 3 seconds; removing first keeps a second copy from
        // being queued.
        SygApp.getMainHandler().removeCallbacks(autoScrollTask);
        SygApp.postDelayed2(autoScrollTask, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while paused and only restarts in onResume.
        SygApp.getMainHandler().removeCallbacks(autoScrollTask);
    }

    public void onEventMainThread(RunningDownloadsChangedEvent event) {
        // The download count changed, so it is recomputed and the icon is redrawn with the current
        // scroll progress.
        topInset = DownloadDao.countVisibleApks(SygApp.getInstance());
        AppUtils.setDownloadIconSimple(downloadIcon, scrollProgress, topInset);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from calling into its old activity.
        headerListener = null;
    }

    /**
     * Implemented by the host activity to hear about every list scroll.
     */
    public interface OnHeaderScrollListener {

        void onHeaderScrolled();
    }
}
