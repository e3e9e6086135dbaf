/*
 * Hosts a bottom-tab home screen that swaps fragments in one content container and puts a toolbar
 * with download and search entries above them. Tab selection, onCreate and onNewIntent all end in
 * showPage, the single switching path; the primary tab travels in the "TURN_TO_PRIMARY_POSITION"
 * extra and is saved in onSaveInstanceState, so a recreated activity reopens the same tab. Tab 2
 * opens a charge screen or login instead of a page. The download badge is refreshed on resume and
 * whenever the observer reports a change, and leaving the app takes two back presses within five
 * seconds.
 */
package com.evledex.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.PersonalFragment;
import com.evledex.accountshare.UserTO;
import com.evledex.dao.DownloadDao;
import com.evledex.d.model.RunningDownloadsChangedEvent;
import com.evledex.fragment.GameModuleFragment;
import com.evledex.fragment.HomeFragment;
import com.evledex.fragment.TabPagerFragment;
import com.evledex.libcore.util.AppConfig;
import com.evledex.ui.widget.CustomTabView;
import com.evledex.util.AppExitHelper;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;

import java.util.List;

public abstract class BaseSlidingActivity extends BaseActivity implements
        View.OnClickListener, HomeFragment.OnHeaderScrollListener {

    /**
     * The fragment now shown, hidden by the next showPage call; null until the first switch.
     */
    private Fragment currentFragment;
    private HomeFragment homeFragment;
    private Fragment categoryFragment;
    private Fragment guildFragment;
    private ImageView downloadButton;
    private View searchLayout;
    protected ImageView shareButton;
    protected CustomTabView tabView;
    /**
     * Time of the back press that showed the exit toast; together with backPressedOnce it drives
     * the press-twice-to-exit logic in onBackPressed.
     */
    private long lastBackPressTime = 0;
    private boolean backPressedOnce = false;

    /**
     * Primary tab last passed to showPage; it stays -1 until the first switch, and onCreate
     * restores it only when it is 0 or more.
     */
    protected int currentPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The base toolbar content is replaced wholesale by the home toolbar layout inflated into
        // it.
        mToolbar.removeAllViews();
        View actionBar = getLayoutInflater().inflate(R.layout.layout_home_toolbar, mToolbar);
        if (!AppConfig.isActionBarDividerHidden()) {
            actionBar.findViewById(R.id.action_bar_divider).setVisibility(
                    View.VISIBLE);
        }

        downloadButton = (ImageView) actionBar
                .findViewById(R.id.home_toolbar_download);
        searchLayout = actionBar.findViewById(R.id.toolbar_search_layout);
        downloadButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // The badge is drawn once here with the current count; onResume then refreshes it through
        // onDownloadingCntChanged.
        int cnt = DownloadDao.countVisibleApks(SygApp.getInstance());
        AppUtils.setDownloadIcon(downloadButton, 1.0F, cnt, true);

        shareButton = (ImageView) findViewById(R.id.home_share_app_btn);
        tabView = (CustomTabView) findViewById(R.id.home_bottom_tabs);

        shareButton.setOnClickListener(this);
        tabView.setTabSelectedListener(new CustomTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // -1 means no tab, so nothing is switched.
                if (position == -1) return;

                switch (position) {
                    // Tab 2 never becomes a page: a user with a non-empty token goes to the charge
                    // screen, any other user to phone login with request code 1.
                    case 2:
                        // 检查登录情况
                        UserTO user = AccountSession.getUser();
                        if (user != null && !TextUtils.isEmpty(user.getToken())) {
                            Navigator.openChargeGuild(BaseSlidingActivity.this, null, 0.0);
                            StatsReporter.reportEvent200100();
                        } else {
                            Navigator.openPhoneLogin(BaseSlidingActivity.this, 1);
                        }
                        break;
                    default:
                        showPage(position, -1);
                        break;
                }
            }
        });

        // A position saved before recreation overrides the launch intent's extra, because
        // handleIntent only reads the intent; with no saved state the intent's own extra, or 0, is
        // used.
        int position = -1;
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("TURN_TO_PRIMARY_POSITION", -1);
        }
        if (position >= 0) {
            intent.putExtra("TURN_TO_PRIMARY_POSITION", position);
        }

        // Fragments restored by the framework after recreation are all hidden, because the
        // fragment fields start null; showPage then finds the restored copy by tag, removes it and
        // adds a fresh instance, so only one page is visible.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list != null && !list.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment eachFrag : list) {
                if (eachFrag != null) {
                    ft.hide(eachFrag);
                }
            }
            ft.commitAllowingStateLoss();
        }

        handleIntent(intent);
    }

    @Override
    protected void onDownloadingCntChanged() {
        // Besides redrawing the badge, the event lets other subscribers refresh their download
        // lists.
        int cnt = DownloadDao.countVisibleApks(SygApp.getInstance());
        AppUtils.setDownloadIconSimple(downloadButton, 1.0F, cnt);
        EventBus.getDefault().post(new RunningDownloadsChangedEvent());
    }

    @Override
    public final void onHeaderScrolled() {
        // Example: a scroll progress of 0.95 paints the status bar in the app color, while 0.5
        // sets color 0 so the header shows through.
        if (homeFragment.getScrollProgress() >= 0.9) {
            setStatusBarColor(getResources().getColor(R.color.app_status_color));
        } else {
            setStatusBarColor(0);
        }

    }

    protected void onShareClicked() {
        // do nothing here, subclass can override this method
    }

    /**
     * Hides the current fragment and shows or adds the one for primaryPosition: 1 category, 3
     * personal, 0 and any other value home. Each fragment is created once and reused, so the
     * bundle reaches it only on first creation; later pager moves go through setCurrentItem. A
     * pagerPosition of -1 leaves that fragment's pager where it is.
     */
    protected final void showPage(int primaryPosition, int pagerPosition) {
        currentPosition = primaryPosition;
        Bundle bundle = new Bundle();
        bundle.putInt("TURN_TO_PAGER_POSITION", pagerPosition);

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
            ft.hide(currentFragment);
        }
        switch (primaryPosition) {
            case 1:
                if (categoryFragment == null) {
                    categoryFragment = new GameModuleFragment();
                    categoryFragment.setArguments(bundle);
                }
                if (categoryFragment.isAdded()) {
                    ft.show(categoryFragment);
                } else {
                    String tag = GameModuleFragment.class.getSimpleName();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                    ft.add(R.id.content_layout, categoryFragment, tag);
                }
                currentFragment = categoryFragment;
                break;
            case 3:
                if (guildFragment == null) {
                    guildFragment = new PersonalFragment();
                    guildFragment.setArguments(bundle);
                }
                if (guildFragment.isAdded()) {
                    ft.show(guildFragment);
                } else {
                    String tag = PersonalFragment.class.getSimpleName();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                    ft.add(R.id.content_layout, guildFragment, tag);
                }
                currentFragment = guildFragment;
                break;
            case 0:
            default:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(bundle);
                }
                if (homeFragment.isAdded()) {
                    ft.show(homeFragment);
                } else {
                    String tag = HomeFragment.class.getSimpleName();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                    ft.add(R.id.content_layout, homeFragment, tag);
                }
                currentFragment = homeFragment;
                break;
        }
        ft.commitAllowingStateLoss();

        // Running the transaction now ensures a newly added fragment exists before its pager is
        // asked for below.
        fm.executePendingTransactions();

        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(true);
            ViewPager pager = null;
            if (currentFragment instanceof TabPagerFragment) {
                pager = ((TabPagerFragment) currentFragment).getPager();
            }
            if (pagerPosition != -1 && pager != null) {
                pager.setCurrentItem(pagerPosition);
            }
        }

        // The personal tab hides the whole toolbar; home hides only the toolbar and lets
        // onHeaderScrolled choose the status bar color; other tabs show toolbar, search and
        // download again.
        if (primaryPosition == 3) {
            searchLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            mToolbar.setVisibility(View.GONE);
            setStatusBarColor(getResources().getColor(R.color.app_status_color));
        } else if (primaryPosition == 0) {
            mToolbar.setVisibility(View.GONE);
            onHeaderScrolled();
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.VISIBLE);
            setStatusBarColor(getResources().getColor(R.color.app_status_color));
        }
    }

    /**
     * Missing extras default to 0, so a plain launch opens home and moves a tabbed pager to its
     * first item, unlike tab taps, which pass -1.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        showPage(intent.getIntExtra("TURN_TO_PRIMARY_POSITION", 0),
                intent.getIntExtra("TURN_TO_SECONDARY_POSITION", 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // On devices where AppConfig skips the super call, fragment state is not saved, but the
        // current tab still is.
        if (!AppConfig.skipsInstanceStateSave()) {
            super.onSaveInstanceState(outState);
        }
        // Written after the optional super call so the tab is restored even when fragment state is
        // skipped.
        outState.putInt("TURN_TO_PRIMARY_POSITION", currentPosition);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Only intents that carry a primary position switch tabs; an absent or -1 extra leaves the
        // current page alone.
        if (intent.getIntExtra("TURN_TO_PRIMARY_POSITION", -1) == -1) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is recounted on resume because the observer is registered only between
        // onResume and onPause, so changes made while paused were not seen.
        onDownloadingCntChanged();
        registerDownloadingCntObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDownloadingCntObserver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_toolbar_download:
                // CLEAR_TOP with SINGLE_TOP reuses an existing manage screen instead of stacking
                // another; logged-out users go to phone login with request code 2.
                if (AccountSession.isLoggedIn()) {
                    Intent manageIntent = new Intent(this, ManageActivity.class);
                    manageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(manageIntent);
                } else {
                    Navigator.openPhoneLoginForResult(this, 2);
                }
                break;
            case R.id.home_share_app_btn:
                onShareClicked();
                break;
            case R.id.toolbar_search_layout:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }

    }

    @TargetApi(11)
    @Override
    public void onBackPressed() {
        // Trace: a press at t=0 shows the toast and stores the time; a press at t=2000 is within
        // 5000 ms with backPressedOnce false, so it calls the exit helper and sets the flag; a
        // third press at t=3000 falls to the else branch, shows the toast again and restarts the
        // window.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackPressTime < 5000 && !backPressedOnce) {
            backPressedOnce = true;
            AppExitHelper.showDownloadPromptOrExit(SygApp.getInstance()
                    .getApplicationContext());
        } else {
            lastBackPressTime = curTime;
            backPressedOnce = false;
            Toast.makeText(this, getString(R.string.pressed_again_to_exit), Toast.LENGTH_SHORT).
                    show();
        }
    }
}
