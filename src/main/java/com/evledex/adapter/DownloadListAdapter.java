/*
 * Backs the sectioned download-management list: rows are DownloadingItem views bound from
 * DownloadInfo records, and sticky headers come from section data. onDataChanged replaces the task
 * list and the section positions, titles and per-title counts taken from the extras Bundle, then
 * redraws. getSectionForPosition, getHeaderId and getHeaderView all read those arrays, so
 * positions and titles must stay parallel and positions ascending. Row buttons are wired once per
 * new view to shared listeners that take the row's Keyed item, while selection and expansion state
 * come from ManageAdapter. Header actions and deleteSelected edit the task list in place and then
 * call notifyDataSetChanged.
 */
package com.evledex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.ResourceId;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.fragment.ManageListFragment;
import com.evledex.image.ImageLoader;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.domain.Keyed;
import com.evledex.mgmt.download.DownloadStarter;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.ExpandablePanel;
import com.evledex.ui.widget.item.DownloadingItem;
import com.evledex.ui.widget.stickylistheaders.StickyListHeadersListView;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.Navigator;
import com.evledex.util.StorageUtil;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;
import com.evledex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理Adapter
 */
public final class DownloadListAdapter extends ManageAdapter {

    /**
     * Null until the first onDataChanged. getCount and getItem treat null as empty; getView and
     * the header code index it directly.
     */
    List<DownloadInfo> tasks = null;

    ItemClickListener onPauseClick = new ItemClickListener() {

        @Override
        public void onItemClick(Keyed item) {
            downloadManager.startTask(Long.parseLong(item.getKey()));
        }
    };

    // 开始/继续
    ItemClickListener onStartClick = new ItemClickListener() {

        // Wraps the single task id, parsed from the item key, in a list because
        // DownloadStarter.startDownloads takes a batch. A key that is not a long makes
        // Long.parseLong throw NumberFormatException.
        @Override
        public void onItemClick(Keyed item) {
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(item.getKey()));
            DownloadStarter.startDownloads(context, ids);
        }
    };

    // 删除
    ItemClickListener onDeleteClick = new ItemClickListener() {

        @Override
        public void onItemClick(Keyed item) {
            DownloadInfo task = (DownloadInfo) item;
            // If the file is still on disk, PackageUtils.deleteApk queues it for install.
            // Otherwise the stale record is removed from the download table, the downloaded-state
            // cache and the APK table, and the user is told the file is already gone.
            if (StorageUtil.fileExists(task.path)) {
                PackageUtils.deleteApk(context, task.path);
            } else {
                ToastHelper.getInstance(context).showToast(R.string.file_has_delete);
                DownloadDao.deleteTaskByPath(context, task.path);
                DownloadStateManager.removeDownloaded(context, new String[]{task.path});
                ApkFileDao.deleteByPath(context, task.path);
            }
        }
    };

    // 打开
    ItemClickListener onOpenClick = new ItemClickListener() {

        @Override
        public void onItemClick(Keyed item) {
            // Launches the installed app by the package name stored on the record.
            String packageName = ((DownloadInfo) item).pkgName;
            PackageUtils.launchApp(context, packageName);
        }
    };

    // 详情
    ItemClickListener onDetailClick = new ItemClickListener() {

        @Override
        public void onItemClick(Keyed item) {
            DownloadInfo task = (DownloadInfo) item;
            String packageName = task.pkgName;
            // A missing package name, or the host app's own package, shows a not-found toast
            // instead of opening a detail page.
            if (packageName == null || context.getPackageName().equals(packageName)) {
                ToastHelper.getInstance(context).showToast(R.string.detail_not_found);
                return;
            }
            final String currentPackageName = context.getPackageName();
            if (currentPackageName.equals(packageName)) {
                return;
            }
            ResourceId resId = task.resourceId;
            int typeId = (int) resId.getResTypeId();
            long appId = resId.getId();
            // Navigation happens only when both the resource type id and the id are positive;
            // otherwise the tap does nothing. The type id is narrowed from long to int above.
            if (typeId > 0 && appId > 0) {
                Navigator.openResourceDetailById(
                        ActivityTracker.getCurrentActivity(), typeId, appId);
            }
        }
    };

    /**
     * Section start positions, parallel to sectionTitles. For example, with [0, 3] the first
     * section covers rows 0 to 2 and the second starts at row 3.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;
    /**
     * Maps each section title to its item count, shown in the header as title(count).
     */
    private Bundle sectionCounts;
    DownloadTaskManager downloadManager;

    public DownloadListAdapter(StickyListHeadersListView listView, ManageListFragment fragment, Context context) {
        super(listView, fragment, context);
        downloadManager = DownloadTaskManager.getInstance(context);
    }

    public Object getItem(int position) {
        if (null == tasks) {
            return null;
        }
        return tasks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadInfo task = tasks.get(position);
        final String icon = task.remark;
        DownloadingItem view;
        // Listeners are attached only when a new item view is created. They receive the row's item
        // as an argument rather than capturing a position, so a recycled view can keep them.
        if (convertView == null) {
            view = new DownloadingItem(context);
            view.setPauseListener(onPauseClick);
            view.setResumeListener(onStartClick);
            view.setInstallListener(onDeleteClick);
            view.setOpenListener(onOpenClick);
            view.setDetailListener(onDetailClick);
            view.setPanelListener(panelListener);
            view.setCheckListener(selectionListener);
        } else {
            view = (DownloadingItem) convertView;
        }
        view.setData(task);
        ImageView titleView = view.getIcon();
        // The icon URL is read from the record's remark field.
        ImageLoader.display(ActivityTracker.getCurrentActivity(), titleView, icon);
        // Check box and panel state are re-applied on every bind from ManageAdapter's selection
        // and expansion tracking, because views are recycled.
        boolean isSelected = isSelected(task);
        if (view.getCheckBox() != null) {
            view.getCheckBox().setChecked(isSelected);
        }
        if (task != null) {
            int st = task.status;
            String name = task.name;
            long id = task.taskId;
            DownloadStatus type = DownloadStatus.fromState(st);
            view.setGameName(name);
            // A RETRY state is labelled with the pause string; every other state uses its own
            // label.
            view.setGameStatus(type == DownloadStatus.RETRY ?
                    context.getString(R.string.pause) : type.getLabel());
            view.updateState(type, task);
            String rightBottomMsg = "";
            String status = "";
            String apkPath = task.description;
            // fileSize holds getOffset() and completeSize holds getLength(). The size text shows
            // them as completeSize/fileSize, and setProgress receives them in that same order.
            long fileSize = task.getOffset();
            long completeSize = task.getLength();
            long downloadSpeed = downloadManager.getProgress(id);
            // Status text by state. Downloading rows show the getProgress value formatted as a
            // speed. Retry rows show a network error once retryCount is above zero, and the retry
            // label before that. Other rows with a non-empty description, except paused and
            // waiting ones, show that path for the listed status codes and a download-error string
            // for the rest. Paused and waiting rows keep an empty status.
            if (DownloadStatus.DOWNLOADING == type) {
                status = SystemUtil.formatSpeed(downloadSpeed);
            } else if (DownloadStatus.RETRY == type) {
                status = task.retryCount > 0 ? context.getString(R.string.network_error) : context.getString(R.string.status_retry);
            } else if (!TextUtils.isEmpty(apkPath) && DownloadStatus.PAUSED != type && DownloadStatus.WAITING != type) {
                boolean isInstall = task.status == 13
                        || task.status == 14
                        || task.status == 1
                        || task.status == 14
                        || task.status == 12
                        || task.status == 17;
                status = isInstall ? apkPath
                                : context.getString(R.string.download_error);
            }
            // 文件大小, 存在某些情况不显示
            if (fileSize > 0) {
                // Shown only when fileSize is positive, as
                // formatSizeWhole(completeSize)/formatSizeWhole(fileSize).
                rightBottomMsg = String.format("%s/%s",
                        SystemUtil.formatSizeWhole(completeSize),
                        SystemUtil.formatSizeWhole(fileSize));
            }
            ProgressBar pbProgressBar = view.getProgressBar();
            // Completed and deleted rows hide the bar with INVISIBLE, which keeps its layout
            // space. They also clear the size line and show only the formatted fileSize as status.
            if (DownloadStatus.COMPLETED != type && DownloadStatus.DELETED != type) {
                pbProgressBar.setVisibility(View.VISIBLE);
            } else {
                pbProgressBar.setVisibility(View.INVISIBLE);
                rightBottomMsg = "";
                status = String.format("%s", SystemUtil.formatSize(fileSize));
            }

            view.setDownloadInfo(status);
            view.setFileInfo(rightBottomMsg);
            view.setProgress(completeSize, fileSize);
        }

        boolean isExpanded = isExpanded(task);
        ExpandablePanel expandedPanel = view.getExpandPanel();
        if (expandedPanel != null) {
            expandedPanel.setExpanded(isExpanded);
        }
        return view;
    }

    @Override
    public int getCount() {
        return null == tasks ? 0 : tasks.size();
    }

    @Override
    protected void onDataChanged(List<? extends Keyed> result, Bundle extras) {
        // The cast is unchecked, so callers must pass DownloadInfo items. Without extras, the
        // previous section data is kept. A null array or bundle, from a missing key or a first
        // call, is replaced by an empty one, so the section lookups after this call see empty data
        // rather than null.
        tasks = (List<DownloadInfo>) result;
        if (extras != null) {
            sectionPositions = extras.getIntArray("SECTION_POSITION");
            sectionTitles = extras.getStringArray("SECTION_TEXT");
            sectionCounts = extras.getBundle("SECTION_COUNT");
        }
        if (sectionPositions == null) {
            sectionPositions = new int[0];
        }
        if (sectionTitles == null) {
            sectionTitles = new String[0];
        }
        if (sectionCounts == null) {
            sectionCounts = new Bundle();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.manage_download_header, null);
        }
        TextView tvTitle = (TextView) ViewUtils.findView(convertView, R.id.text);
        TextView tvOperate = (TextView) ViewUtils.findView(convertView, R.id.operate);
        // The header reads title(count), using the count stored under that title or 0 when absent.
        // A negative section, for a row before the first section start, leaves the header unbound.
        int section = getSectionForPosition(position);
        if (section >= 0) {
            String title = String.valueOf(getSections()[section]);
            tvTitle.setText(new StringBuilder()
                    .append(title).append("(")
                    .append(sectionCounts.getInt(title, 0)).append(")")
                    .toString());
            String downloading = context.getString(R.string.downloading);
            String completed = context.getString(R.string.download_completed_group);
            // Header actions are chosen by matching the section title against the localized
            // downloading and completed-group strings, so section titles must be those exact
            // strings.
            if (downloading.equals(title)) {
                final List<Long> ids = new ArrayList<>();
                int startAll = 1;
                // Scans from the top and stops at the first complete task, so it relies on
                // unfinished tasks being listed before finished ones. It collects every unfinished
                // id. startAll stays 1 only if each of those tasks is downloading, waiting,
                // connecting or retrying; a single paused task turns it to 0.
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadInfo task = tasks.get(i);
                    if (task.isComplete()) {
                        break;
                    } else {
                        DownloadStatus type = DownloadInfo.resolveType(task.status);
                        if (DownloadStatus.DOWNLOADING != type && DownloadStatus.WAITING != type
                                && DownloadStatus.CONNECTING != type && DownloadStatus.RETRY != type) {
                            startAll = 0;
                        }
                        ids.add(task.taskId);
                    }
                }

                // 全部暂停/全部开始
                if (startAll == 1) {
                    tvOperate.setText(R.string.pause_all);
                    tvOperate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadManager.startTasks(ids);
                        }
                    });
                } else {
                    tvOperate.setText(R.string.start_all);
                    tvOperate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a mobile network the action waits for the confirmation from
                            // DialogHelper's dialog; on other networks it runs at once.
                            if (NetworkUtils.isMobileNetwork(context)) {
                                DialogHelper.showGprsDownloadDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadManager.deleteTasks(ids);
                                    }
                                });
                            } else {
                                downloadManager.deleteTasks(ids);
                            }
                        }
                    });
                }
            } else if (completed.equals(title)) {
                // 清空记录
                tvOperate.setText(R.string.clear_record);
                tvOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing asks for confirmation first, with the dialog built on the
                        // tracked current activity rather than the adapter context.
                        CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
                        dialog.setTitle(R.string.dialog_title_prompt);
                        dialog.setMessage(R.string.dialog_clear_record_message);
                        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<Long> ids = new ArrayList<>();
                                // Walks backwards so that removing index i does not shift the
                                // indexes still to visit. Completed tasks are collected and
                                // removed from the list before the manager call and the redraw.
                                for (int i = tasks.size() - 1; i >= 0; i--) {
                                    DownloadInfo task = tasks.get(i);
                                    if (task.isComplete()) {
                                        ids.add(task.taskId);
                                        tasks.remove(i);
                                    }
                                }
                                downloadManager.pauseTasks(ids);
                                notifyDataSetChanged();
                            }
                        });
                        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
        return convertView;
    }

    public void deleteSelected() {
        // Selected keys are task ids as strings, and each must parse as a long. After the manager
        // call, matching tasks are removed from the list back to front and the list redraws. An
        // empty selection does nothing.
        List<String> ks = getSelectedKeys();
        if (!ks.isEmpty()) {
            List<Long> ids = new ArrayList<>();
            for (String k : ks) {
                ids.add(Long.parseLong(k));
            }
            downloadManager.pauseTasks(ids);
            for (int i = tasks.size() - 1; i >= 0; i--) {
                DownloadInfo task = tasks.get(i);
                // ids holds Long objects, so contains compares by value through Long.equals
                // against the autoboxed taskId.
                if (ids.contains(task.taskId)) {
                    tasks.remove(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public long getHeaderId(int position) {
        return getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps an out-of-range section to the first or last one. For example, with three
        // sections a request for section 5 returns the start of section 2.
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is at or below the position. With starts [0, 3, 7],
        // position 5 stops at i = 2 (5 < 7) and returns 1. Position 9 passes every start and
        // returns 2, and an empty array returns -1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }
}
