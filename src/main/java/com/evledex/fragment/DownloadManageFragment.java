/*
 * Lists APK download tasks for the manage screen. It reads them from DownloadDao, drops some,
 * sorts them by the saved order and groups them into "downloading" and "completed" sections. A
 * ContentObserver registered in onStart and removed in onStop calls restartLoading whenever the
 * download table changes, and onResume restarts loading too. onResume then checks free space on
 * the chosen storage path and shows a cleanup dialog when it is below 5 MB. After each load, a
 * ManageActivity host receives the item count as the first page index and repopulates its tabs.
 */
package com.evledex.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evledex.R;
import com.evledex.adapter.DownloadListAdapter;
import com.evledex.adapter.ManageAdapter;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.dao.DownloadDao;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.data.enums.SortOrder;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.domain.Keyed;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.provider.DatabaseProvider;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.CustomTabPageIndicator;
import com.evledex.util.AppSettings;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StorageUtil;
import com.evledex.libcore.storage.StoragePaths;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Downloading fragment, lists the APK download tasks.
 */
public class DownloadManageFragment extends ManageListFragment {

    /**
     * Created lazily by getAdapter and used by the delete menu, onReload and uiHandler; it is null
     * until getAdapter runs.
     */
    private DownloadListAdapter adapter;
    private DownloadObserver downloadObserver;
    /**
     * Static, so it can be reached without a fragment reference. It is set in onCreate and cleared
     * in onDestroy, so every user must check it for null.
     */
    public static Handler uiHandler;
    private View rootView;

    /**
     * Observer for the download table URI; each change notification restarts the base loader so
     * the list is queried again.
     */
    public final class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            restartLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the base class's handler, so onChange is dispatched on that handler's thread
        // rather than on the thread that sent the notification.
        downloadObserver = new DownloadObserver(handler);
        // uiHandler是本类初始化所在线程的handler,该handler处理消息的工作也放入该线程执行,换而言之
        // handleMessage方法由本类初始化所在线程来执行
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                // Only what 1000 with a live adapter is consumed. For any other message, or while
                // the adapter is still null, returning false lets the Handler's own handleMessage
                // see it.
                if (msg.what == 1000) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged(); // 更新adapter
                        return true;
                    }
                }
                
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view; it is kept in rootView.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        // Registration is paired with the unregister call in onStop, so changes are received only
        // while the fragment is started; passing true also covers URIs below CONTENT_URI.
        super.onStart();
        // 监听下载表变化
        context.getContentResolver().registerContentObserver(
                DownloadInfoTable.CONTENT_URI, true, downloadObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading comes first, so the list refreshes even when no storage path is found and the
        // method returns early below.
        restartLoading();
        List<String> paths = StoragePaths.getStoragePaths(context);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Index 1 is used only when external saving is on and a second path exists; otherwise
        // index 0 is used, so a single path always gives paths.get(0) whatever the setting.
        boolean external = AppSettings.isApkSaveExternal();
        //需要判断是否保存到外存
        String path = null;
        if (external && paths != null && paths.size() > 1) {
            path = paths.get(1);
        } else {
            path = paths.get(0);
        }
        long space = StorageUtil.getAvailableBytes(new File(path));
        // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes. With, say, 3 MB free, the dialog
        // appears on each resume until space is freed.
        if (space < 5 * 1024 * 1024) {
            //通知用户清理
            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
            dialog.setTitle(R.string.out_of_space);
            dialog.setMessage(R.string.out_of_space_message);
            // The negative listener runs no action of its own; the positive one opens
            // ManageActivity at pager position 3.
            dialog.setNegativeButton(R.string.got_it, new LowSpaceCancelListener(this));
            dialog.setPositiveButton(R.string.clean_now, new LowSpaceCleanListener(this));
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the registration in onStart, so the observer does not keep calling
        // restartLoading while the fragment is stopped.
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public final boolean prepareMenu(Menu menu) {
        // Adds a single delete action, always shown in the action bar, whose id handleMenuItem
        // matches.
        MenuItem deleteItem = menu.add(0, R.id.menu_delete, 0, R.string.delete).setIcon(R.drawable.actionbar_delete);
        MenuItemCompat.setShowAsAction(deleteItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch(item.getItemId()){
        case R.id.menu_delete:
            // Relies on getAdapter having already created the adapter. After deletion the action
            // mode is closed only when the host is a ManageActivity.
            adapter.deleteSelected();
            FragmentActivity activity = getActivity();
            // 关闭action mode.
            if (activity != null && activity instanceof ManageActivity) {
                ((ManageActivity) activity).finishActionModeLater();
            }
            return true;
        default:
            return false;
        }
    }

    @Override
    public final void onReload() {
        // Clears the adapter's selection when the base reports a reload; it does nothing before
        // the adapter exists.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public final void reload() {
        restartLoading();
    }

    @Override
    public final ManageAdapter getAdapter() {
        // The adapter is made once, bound to the base's listView and context, and later calls
        // return the same instance.
        if (adapter == null) {
            adapter = new DownloadListAdapter(listView, this, context);
        }
        return adapter;
    }

    @Override
    public final List<? extends Keyed> loadItems() {
        // Only APK-type downloads are queried. A null or empty result is returned unchanged,
        // without filtering or sorting.
        List<DownloadInfo> data = DownloadDao.queryByDownloadType(context, DownloadType.APK);
        if (data != null && !data.isEmpty()) {
            // Drop entries with status 3 or without autoResume
            for (int i = data.size() - 1; i >= 0; i--) {
                DownloadInfo info = data.get(i);
                if (info.status == 3
                        || !info.autoResume) {
                    data.remove(i);
                }
            }
            // dataStore is the SortOrder built by createDataStore; DOWNLOAD_STATE and any other
            // value fall to the status sort.
            switch (dataStore) {
            case NAME_ASC:
                Collections.sort(data, NameComparator.getInstance());
                break;
            case DATE_DESC:
                Collections.sort(data, DateDescComparator.getInstance());
                break;
            default:
                Collections.sort(data, StatusComparator.getInstance());
                break;
            }
        }
        return data;
    }

    @Override
    protected final SortOrder createDataStore(Context context) {
        //整数类型,下载状态升序,日期降序,名字升序
        int dates = PreferenceUtil.getInstance(context).getInt(getActivity().getClass().getSimpleName(), 0);
        return dates == 0 ? SortOrder.DOWNLOAD_STATE
                : dates == 1 ? SortOrder.DATE_DESC : SortOrder.NAME_ASC;
    }

    @Override
    protected final Bundle getLoadArgs(List<? extends Keyed> data) {
        // Builds the section headers for the list. SECTION_TEXT holds the labels in first-seen
        // order, SECTION_POSITION holds the index of each label's first item, and SECTION_COUNT is
        // a Bundle of item counts keyed by label.
        Bundle params = new Bundle();
        Bundle size = new Bundle();
        List<String> labels = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();

        // Sorts the passed list in place by status rank, whatever dataStore chose, so the
        // positions below refer to this order. For example, two incomplete items followed by two
        // complete ones give labels [downloading, completed], positions [0, 2] and counts 2 and 2.
        Collections.sort((List) data, StatusComparator.getInstance());

        String downloading = context.getString(R.string.downloading);
        String downloaded = context.getString(R.string.download_completed_group);
        String label;
        for (int i = 0; i < data.size(); i++) {
            DownloadInfo item = (DownloadInfo) data.get(i);
            if (item.isComplete()) {
                label = downloaded;
            } else {
                label = downloading;
            }

            // A label is recorded with its index only the first time it appears, which keeps
            // labels and nums parallel.
            if (!labels.contains(label)) { //获取第一行的下标
                labels.add(label);
                nums.add(i);
            }
            if (size.containsKey(label)) {
                size.putInt(label, size.getInt(label) + 1);
            } else {
                size.putInt(label, 1);
            }
        }

        // Copies the boxed positions into an int array because Bundle.putIntArray takes int[].
        int[] sections = new int[nums.size()]; //获取所有第一行的下标
        for (int i = 0; i < sections.length; ++i) { //将数据寸进此数组
            sections[i] = nums.get(i);
        }
        // 向sectionText数组添加数据
        String[] sectionTexts = labels.toArray(new String[labels.size()]);
        params.putStringArray("SECTION_TEXT", sectionTexts);
        params.putIntArray("SECTION_POSITION", sections);
        params.putBundle("SECTION_COUNT", size);
        return params;
    }

    /**
     * Both URIs are handed to the base class, which decides how they are queried and observed.
     */
    @Override
    protected final Uri getListUri() {
        return DatabaseProvider.getAppUri();
    }

    @Override
    protected final Uri getObserveUri() {
        return NotifyUris.getMgmtListStatusUri();
    }

    @Override
    protected final void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onDestroy() {
        // Clearing the static field before super.onDestroy means later lookups of uiHandler find
        // null rather than this fragment's handler.
        uiHandler = null;
        super.onDestroy();
    }

    @Override
    public final void onLoadFinished(Loader<List<? extends Keyed>> loader, List<? extends Keyed> data,
            Bundle params) {
        super.onLoadFinished(loader, data, params);
        // The item count becomes the pager's first page index, and a null list gives 0; for
        // example, 7 downloads lead to setFirstPageIndex(7).
        int firstPageIndex = data == null ? 0 : data.size();
        TabPagerAdapter adapter = null;
        CustomTabPageIndicator indicator = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ManageActivity) {
            ManageActivity manageActiviy = (ManageActivity) activity;
            // createPagerAdapter and getTabIndicator come only from a ManageActivity host. With
            // any other host both stay null and nothing is updated.
            adapter = manageActiviy.createPagerAdapter();
            indicator = manageActiviy.getTabIndicator();
        }
        if (adapter != null) {
            adapter.setFirstPageIndex(firstPageIndex);
            indicator.populateTabs();
        }
    }

    /**
     * Status comparator, checkout method implementation for sort order.
     * 
     */
    private static final class StatusComparator implements Comparator<DownloadInfo> {

        private static Comparator<DownloadInfo> instance;

        /**
         * One shared instance is created on first use and reused by later sorts.
         */
        public static Comparator<DownloadInfo> getInstance() {
            if (instance == null) {
                instance = new StatusComparator();
            }
            return instance;
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // Orders items by rank: downloading or connecting 0, waiting 1, retry 2, error 3,
            // paused 4, completed 5, anything else 6. For example, PAUSED against WAITING gives 4
            // > 1, so the method returns 1 and the paused item sorts after the waiting one.
            DownloadStatus status1 = DownloadStatus.fromState(lhs.status);
            DownloadStatus status2 = DownloadStatus.fromState(rhs.status);
            int grp1 = getRank(status1);
            int grp2 = getRank(status2);
            // Equal ranks return 0, and Collections.sort is stable, so items of one rank keep
            // their query order.
            if (grp1 == grp2) {
                return 0;
            } else {
                return grp1 > grp2 ? 1 : -1;
            }
        }

        /**
         * Comparisons use ==, so any status not listed, including null, falls through to rank 6.
         */
        private static int getRank(DownloadStatus status) {
            if (status == DownloadStatus.DOWNLOADING
                    || status == DownloadStatus.CONNECTING) {
                return 0;
            }
            if (status == DownloadStatus.WAITING) {
                return 1;
            }
            if (status == DownloadStatus.RETRY) {
                return 2;
            }
            if (status == DownloadStatus.DOWNLOADERROR) {
                return 3;
            }
            if (status == DownloadStatus.PAUSED) {
                return 4;
            }
            if (status == DownloadStatus.COMPLETED) {
                return 5;
            }
            return 6;
        }
    }

    /**
     * Name comparator, checkout method implementation for sort order.
     * 
     */
    private static final class NameComparator implements Comparator<DownloadInfo> {

        private static Comparator<DownloadInfo> instance;

        private static RuleBasedCollator collator;

        public static Comparator<DownloadInfo> getInstance() {
            if (instance == null) {
                instance = new NameComparator();
                // The collator is created together with the first instance, so compare depends on
                // getInstance having been called; it follows Locale.CHINA collation rules.
                collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
            }
            return instance;
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // Orders by the category field using the collator's rules; equal categories compare as
            // 0.
            return collator.compare(lhs.category, rhs.category);
        }
    }


    /**
     * Date comparator, newest first.
     * 
     */
    private static final class DateDescComparator implements Comparator<DownloadInfo> {

        private static Comparator<DownloadInfo> instance;

        public static Comparator<DownloadInfo> getInstance() {
            if (instance == null) {
                instance = new DateDescComparator();
            }
            return instance;
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // Uses comparisons instead of subtraction, so large createTime differences cannot
            // overflow; larger createTime values sort first.
            if (lhs.createTime == rhs.createTime) {
                return 0;
            }
            return lhs.createTime > rhs.createTime ? -1 : 1;
        }
    }

}
