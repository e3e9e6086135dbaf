/*
 * Download manager screen whose pager holds a single DownloadManageFragment page, with the launch
 * extras passed to it as arguments. It also accepts an http URL ending in ".apk" as intent data,
 * and either resumes the matching download record or adds a new download. updateSelectionMode
 * drives multi-select: the first positive count starts a support action mode with a custom view
 * whose buttons call selectAll and deselectAll. Menu creation and item clicks in that mode are
 * forwarded to the current page's ManageListFragment. The mode ends through finishActionModeLater,
 * and its destroy callback resets the state and reloads the page.
 */
package com.evledex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.dao.DownloadDao;
import com.evledex.fragment.DownloadManageFragment;
import com.evledex.fragment.ManageListFragment;
import com.evledex.fragment.UriObserverFragment;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadStarter;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.util.AppSettings;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 *
 */
public class ManageActivity extends BasePagerActivity implements View.OnClickListener {

    /**
     * Views of the action mode's custom layout stay null until updateSelectionMode first starts
     * the mode, so setSelectionCountText needs that to have happened.
     */
    private TextView selectionCountView;

    private TextView selectButton;

    private TextView reverseButton;

    private ActionMode actionMode;

    /**
     * True from a successful action mode start until onDestroyActionMode calls resetActionMode.
     */
    private boolean actionModeActive = false;

    /**
     * Created with the activity on the main thread, so posted runnables touch views on that
     * thread.
     */
    protected Handler handler = new Handler();

    /**
     * Holds the previously shown page during onPageSelected, so that page's fragment can be
     * reloaded before the value is updated.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The menu is rebuilt 100 ms after a page change.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        supportInvalidateOptionsMenu();
                    }
                }, 100);
                // 如果在多选模态界面，结束掉
                if (actionModeActive) {
                    // currentPage still points at the page being left here, so it is the one
                    // reloaded to clear its selection.
                    ManageListFragment fragment = getPageFragment(currentPage);
                    if (fragment != null) {
                        fragment.onReload();
                    }
                }
                finishActionModeLater();
                currentPage = position;

            }
        });
        setTitle(R.string.download_manager);
        viewPager.setKeepScreenOn(true);
        int pos = getIntent().getIntExtra("TURN_TO_PAGER_POSITION", 0);
        // Page 0 is already the default, so only other positions are selected.
        if (pos != 0) {
            selectPage(pos);
        }
        handleIncomingIntent(getIntent());
    }


    @Override
    public final TabPagerAdapter createPagerAdapter() {
        Bundle args = getIntent().getExtras();
        // The adapter is built once; the extras are copied into a new bundle used as the page
        // fragment's arguments.
        if (null == pagerAdapter) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            Bundle bundle = new Bundle();
            if (null != args) {
                bundle.putAll(args);
            }
            pagerAdapter.addPage(getString(R.string.download_manager), DownloadManageFragment.class.getName(),
                    bundle);
        }
        return pagerAdapter;
    }

    private void handleIncomingIntent(Intent intent) {
        boolean isApkUrl = false;
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            isApkUrl = (null != scheme && scheme.equals("http")) && !TextUtils.isEmpty(uri.getPath())
                    && uri.getPath().endsWith(".apk");
        }
        if (isApkUrl) {
            String url = uri.toString();
            File file = StorageUtil.findCachedFile(getApplicationContext(), url, -1L, -1L, -1l, "apk");
            // An already cached file only triggers a toast, and no download starts.
            if (file.exists()) {
                ToastHelper.getInstance(SygApp.getInstance().getApplicationContext()).showToast(
                        getString(R.string.you_has_download_this_application));
            } else {
                String fileName = StorageUtil.getFileNameFromUrl(url, "apk");
                boolean saveInSD;
                List<String> storagePathList = StoragePaths.getStoragePaths(getApplicationContext());
                // The external download directory is used only when more than one storage path
                // exists and the setting allows it; otherwise the temp directory is used.
                if (storagePathList != null && storagePathList.size() > 1 && AppSettings.isApkSaveExternal()) {
                    saveInSD = true;
                } else {
                    saveInSD = false;
                }
                File dir = saveInSD ? StorageUtil.getExtraDownloadDir(this)
                        : StorageUtil.getTempDir(this);
                File destFile = StorageUtil.getTempFile(dir.getAbsolutePath(), url, -1l, -1l, -1l, StorageUtil
                        .getMimeType("apk"));
                // An existing record, matched by URL or destination path, is restarted by its task
                // id. A new download is added only when the network is available.
                DownloadInfo downloadInfo = DownloadDao.queryByUrlOrPath(this, url,
                        destFile.getPath());
                DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance(
                        SygApp.getInstance().getApplicationContext());
                if (null != downloadInfo) {
                    List<Long> taskIds = new ArrayList<Long>();
                    taskIds.add(downloadInfo.taskId);
                    DownloadStarter.startDownloads(this, taskIds);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        ToastHelper.getInstance(this).showToast(getString(R.string.network_failed_can_not_download));
                    } else {
                        downloadTaskManager.addDownload(url, null, -1l, -1l, -1l, fileName, null, null, null, 0, null,
                                "apk", 0L, null, null);
                    }
                }
            }
            // After an apk URL is handled, the first page is shown.
            selectPage(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra defaults to 0, so every new intent moves the pager to a page, page 0
        // when none is given.
        int pos = intent.getIntExtra("TURN_TO_PAGER_POSITION", 0);
        selectPage(pos);
        handleIncomingIntent(intent);
    }

    /**
     * 根据当前界面判断要不要重新初始化ActionBar的操作视图
     */
    protected final boolean dispatchCreateActionMenu(Menu menu) {
        int pos = viewPager.getCurrentItem();
        ManageListFragment fragment = getPageFragment(pos);
        if (null != fragment) {
            // Returning false from onCreateActionMode aborts the mode, which makes
            // startSupportActionMode return null in updateSelectionMode.
            return fragment.prepareMenu(menu);
        }
        return false;
    }

    protected final boolean dispatchActionItem(MenuItem menuItem) {
        int pos = viewPager.getCurrentItem();
        ManageListFragment fragment = getPageFragment(pos);
        if (null != fragment) {
            return fragment.handleMenuItem(menuItem);
        }
        return false;
    }

    protected final void resetActionMode() {
        actionModeActive = false;
        actionMode = null;
        // 结束并刷新页面
        ManageListFragment fragment = getPageFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onReload();
        }
    }

    private ManageListFragment getPageFragment(int position) {
        ManageListFragment fragment = null;
        // Out-of-range positions and pages that are not ManageListFragment give null, so callers
        // check the result.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            UriObserverFragment obj = pagerAdapter.getOrCreateFragment(position);
            if (obj != null && obj instanceof ManageListFragment) {
                fragment = (ManageListFragment) obj;
            }
        }
        return fragment;
    }

    public final void updateSelectionMode(int selectionCount) {
        // A positive count starts the mode once and updates the count text each time. Zero or less
        // schedules the mode to finish.
        if (selectionCount > 0) {
            if (!actionModeActive) {
                // 执行选择模式相关，只执行一遍
                actionMode = startSupportActionMode(new ActionModeCallback());
                // A null result means the fragment declined to create the menu; the flag stays
                // false, so the next call tries again.
                if (actionMode == null) {
                    return;
                }
                actionModeActive = true;

                // 自定义多选视图
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View v = inflater.inflate(R.layout.actionmode_customview_select2, null);
                actionMode.setCustomView(v);

                selectionCountView = (TextView) v.findViewById(R.id.selection_count);
                selectButton = (TextView) v.findViewById(R.id.selection_btn);
                selectButton.setOnClickListener(this);
                reverseButton = (TextView) v.findViewById(R.id.reverse_sel_btn);
                reverseButton.setOnClickListener(this);
            }
            setSelectionCountText(selectionCount);
        } else {
            // 去除选择模式
            finishActionModeLater();
        }
    }

    public final void setSelectionCountText(int count) {
        selectionCountView.setText(getString(R.string.manage_select_count, count));
    }

    public final void finishActionModeLater() {
        // Finishing is posted to the handler, so it runs after the current call returns. The
        // checks make it a no-op when no mode is active.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null && actionModeActive) {
                    actionMode.finish();
                }
            }
        }, 1);
    }

    private void selectPage(int pos) {
        // Out-of-range positions are ignored; with a single page, only 0 is valid.
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(pos, true);
            currentPage = pos;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.selection_btn: {
                int pos = viewPager.getCurrentItem();
                UriObserverFragment fragment = pagerAdapter.getOrCreateFragment(pos);
                if (null != fragment && fragment instanceof ManageListFragment) {
                    ManageListFragment f = (ManageListFragment) fragment;
                    f.selectAll();
                }
            }
            break;
            case R.id.reverse_sel_btn: {
                int pos = viewPager.getCurrentItem();
                UriObserverFragment fragment = pagerAdapter.getOrCreateFragment(pos);
                if (null != fragment && fragment instanceof ManageListFragment) {
                    ManageListFragment f = (ManageListFragment) fragment;
                    f.deselectAll();
                }
            }
            break;
        }
    }

    final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return dispatchCreateActionMenu(menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return dispatchActionItem(item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from a page change, a zero count or the user
            // closing it, so the flag and reference are cleared and the page is reloaded.
            resetActionMode();
        }
    }


}
