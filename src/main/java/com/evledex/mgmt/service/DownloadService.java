/*
 * Keeps an in-memory map of download tasks in step with the download table, and drives each task's
 * start, cancellation, retry alarm and notification. Start intents and content-observer changes
 * become messages on one background handler thread. There, syncTasks runs under the tasks lock: it
 * reloads every row, merges it into the map and acts on each row's status. Finished rows go
 * through updateInstalledApps, which records the package file and may post a restore request back
 * to the service. Canceled rows go through removeTasks. Restore passes add at most one hidden
 * upgrade download per pass, and the service calls stopSelf when a pass starts nothing.
 */
package com.evledex.mgmt.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.dao.PackageInfoDao;
import com.evledex.dao.ResourceCache;
import com.evledex.data.api.to.UpgradeResourceTO;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.apk.DeleteApksTask;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.download.AndroidDownloadEnvironment;
import com.evledex.mgmt.download.DownloadEnvironment;
import com.evledex.mgmt.download.DownloadNotifier;
import com.evledex.mgmt.download.DownloadRecordInserter;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.mgmt.domain.Resource;
import com.evledex.provider.DatabaseProvider;
import com.evledex.util.AppSettings;
import com.evledex.util.PinyinInitials;
import com.evledex.util.StatsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {

    Context context;
    /**
     * Task cache keyed by taskId, shared by the handler thread and onDestroy, which touch it only
     * inside synchronized (tasks). Entries are created from database rows and later updated field
     * by field, so running task objects keep their identity.
     */
    private final Map<Long, DownloadInfo> tasks = new HashMap<Long, DownloadInfo>();
    /**
     * One pool per DownloadType, created lazily by getExecutor; the HIDDEN pool also takes every
     * task whose autoResume is false.
     */
    private final Map<DownloadType, ThreadPoolExecutor> executors = new HashMap();
    private HandlerThread updateThread;
    private DownloadObserver observer;
    private Looper looper;
    /**
     * Handler on updateThread; every sync pass runs here, one at a time, in message order.
     */
    private Handler handler;
    private DownloadEnvironment downloadEnvironment;

    private DownloadTaskManager downloadManager;
    /**
     * Returned from onBind; it declares no methods, so a bound client gets nothing beyond the
     * connection itself.
     */
    private LocalBinder binder = new LocalBinder();
    public final class LocalBinder extends Binder {
    }

    private AlarmManager alarmManager;
    private DownloadNotifier taskStore;

    /**
     * Set by a start of type 4 and cleared when updateInstalledApps handles a finalized task whose
     * pkgName equals this app's package name.
     */
    private boolean installPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (downloadEnvironment == null)
            downloadEnvironment = new AndroidDownloadEnvironment(context);
        taskStore = new DownloadNotifier(downloadEnvironment, context);
        downloadManager = DownloadTaskManager.getInstance(context);
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        updateThread = new HandlerThread("DownloadService-UpdateThread");
        updateThread.start();
        looper = updateThread.getLooper();
        // messageCallback runs every pass on this thread, not on the main thread.
        handler = new Handler(looper, messageCallback);
        observer = new DownloadObserver();
        // notifyForDescendants is true, so changes to any URI below CONTENT_URI also trigger a
        // pass.
        getContentResolver().registerContentObserver(
                DownloadInfoTable.CONTENT_URI, true, observer);
    }

    /**
     * Picks the pool for a task: the task's downloadType, or HIDDEN when autoResume is false.
     * Pools are made on first use and kept in executors; synchronized guards the check-then-put.
     * The HIDDEN pool runs one thread and the others run two. Each queue holds one waiting
     * runnable, so a pool accepts at most its thread count plus one before ThreadPoolExecutor's
     * default policy throws RejectedExecutionException.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private synchronized ThreadPoolExecutor getExecutor(
            DownloadInfo downloadInfo) {
        DownloadType type = downloadInfo.downloadType;
        if (!downloadInfo.autoResume)
            type = DownloadType.HIDDEN;
        if (!executors.containsKey(type)) {
            ThreadPoolExecutor executor;
            if (type == DownloadType.HIDDEN)
                executor = new ThreadPoolExecutor(1, 1, 10,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1));
            else
                executor = new ThreadPoolExecutor(2, 2, 10,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1));

            // allowCoreThreadTimeOut exists only from API 9; with it, idle core threads end after
            // the 10 second keep-alive, so an idle pool holds no threads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                executor.allowCoreThreadTimeOut(true);
            executors.put(type, executor);
        }
        return executors.get(type);
    }

    /**
     * Asks the service for a restore pass: onStart turns extra "_data" 3 into message 3, and
     * syncTasks(3) calls restoreDownloads before syncing.
     */
    private static void startRestore(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("_data", 3);
        context.startService(intent);
    }

    /**
     * Asks for a pass with extra "_data" 2; in syncTasks(2), active rows are cancelled instead of
     * started.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("_data", 2);
        context.startService(intent);
    }

    /**
     * Routes a start by extra "_data". Value 3 posts a restore message, and 2 posts a sync message
     * after dropping any queued messages 1 and 2. Value 4 inserts an upgrade record. Anything
     * else, including a null intent, which leaves the default 1, posts message 1 via
     * scheduleUpdate.
     */
    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        // Kept so the handler can pass the latest start id to stopSelf(int), which stops the
        // service only when that id is still the newest.
        this.startId = startId;
        int type = 1;
        if (intent != null)
            type = intent.getIntExtra("_data", 1);
        if (type == 3) {
            handler.obtainMessage(3, this.startId, -1).sendToTarget();
            return;
        }
        if (type == 2) {
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.obtainMessage(2, this.startId, -1).sendToTarget();
            return;
        }
        // The intent is non-null in this branch, because a null intent leaves type at 1.
        if (type == 4) {
            UpgradeResourceTO upgradeTO = intent.getParcelableExtra("_resource");
            if (upgradeTO != null) {
                long resType = upgradeTO.getResourceType();
        /* auto upgrade */
                DownloadRecordInserter inserter = new DownloadRecordInserter(context);
                // Inserts an APK record with the flag true just before the "apk" extension; this
                // branch posts no message of its own.
                inserter.insertRecord(upgradeTO.getDownloadUrl(), null, DownloadType.APK,
                        resType,
                        upgradeTO.getResourceId(),
                        upgradeTO.getPkgId(),
                        upgradeTO.getName(),
                        upgradeTO.getIconUrl(),
                        upgradeTO.getPkgName(),
                        upgradeTO.getVersionName(),
                        upgradeTO.getVersionCode(),
                        null, true, "apk", upgradeTO.getFileSize(), null, null);
            }
            // Set even when the extra is missing, so the next finalized download of this app's own
            // package is matched in updateInstalledApps.
            installPending = true;
            return;
        }
        scheduleUpdate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops queued passes. A pass already running holds the tasks lock, so
        // the block below waits for it to finish.
        looper.quit();
        getContentResolver().unregisterContentObserver(observer);
        synchronized (tasks) {
            DownloadInfo task;
            // The for-update clause runs cancelTasks after each body, so each task first loses its
            // notification and then its work.
            for (Iterator<DownloadInfo> it = tasks.values().iterator(); it.hasNext(); task.cancelTasks()) {
                task = it.next();
                taskStore.cancelNotification(task);
            }
        }
        // shutdownNow interrupts running download threads and discards queued ones.
        for (ExecutorService executor : executors.values())
            executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Removing a pending message 1 before posting merges bursts of observer callbacks into one
     * pass; queued messages 2 and 3 are kept.
     */
    private void scheduleUpdate() {
        handler.removeMessages(1);
        handler.obtainMessage(1, startId, -1).sendToTarget();
    }

    /**
     * Written on the main thread in onStart and read in scheduleUpdate and the handler, hence
     * volatile.
     */
    private volatile int startId;
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // Lowers the priority of the handler thread itself, once per message.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean enqueued;

            synchronized (tasks) {
                enqueued = syncTasks(msg.what);
            }

            // A pass that started no task lets the service stop. arg1 carries the startId from
            // when the message was posted, so the stop takes effect only if no later start has
            // arrived.
            if (!enqueued)
                DownloadService.this.stopSelf(msg.arg1);
            return true;
        }
    };

    /**
     * Runs one pass for message kind sync (1, 2 or 3) and returns true if any task's tryStart
     * returned true. The pass restores (for 3), loads all rows with status 2 first, merges them
     * into tasks and acts on each status. It then drops tasks whose rows are gone, deletes
     * canceled rows, finalizes finished ones, sets a retry alarm and refreshes notifications. An
     * exception from restoreDownloads ends the pass with false; a later one is printed and the
     * flag gathered so far is returned.
     */
    private boolean syncTasks(int sync) {
        boolean mediaScannerScannedFile = false;
        long currentTime = downloadEnvironment.currentTime();

        Set<Long> keys = tasks.keySet();
        // Starts as every cached id. Each id found in the table is removed, so the ids left at the
        // end are tasks whose rows were deleted.
        Set<Long> unstaledTasks = null;
        if (keys == null || keys.isEmpty())
            unstaledTasks = new HashSet<Long>();
        else
            unstaledTasks = new HashSet<Long>(keys);

        try {
        /* restore download tasks according to package info */
            if (sync == 3)
                restoreDownloads();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        try {

            List<DownloadInfo> dlset = DownloadDao.queryAll(context);
            List<Long> canceledTasks = new ArrayList<Long>();
            List<Long> finishedTasks = new ArrayList<Long>();
            List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

            // Smallest delay in ms until a pending retry; stays Long.MAX_VALUE when no task gives
            // one.
            long nextActionMillis = Long.MAX_VALUE;
            if (dlset != null && !dlset.isEmpty()) {
                // Collections.sort is stable, and the comparator only separates status 2 from
                // other statuses. Status-2 rows come first and the rest keep queryAll's order; for
                // example, statuses [1, 2, 5, 2] become [2, 2, 1, 5].
                Collections.sort(dlset, PriorityComparator.getInstance());
                for (Iterator<DownloadInfo> it = dlset.iterator(); it.hasNext(); ) {
                    DownloadInfo newTask = it.next();
                    unstaledTasks.remove(newTask.taskId);
                    DownloadInfo task = tasks.get(newTask.taskId);
                    // An existing task keeps its object and only these fields are copied from the
                    // row, so threads holding the object see the new status.
                    if (task != null) {
                        task.description = newTask.description;
                        task.category = newTask.category;
                        task.name = newTask.name;
                        task.path = newTask.path;
                        task.pkgName = newTask.pkgName;
                        task.status = newTask.status;
                        task.errorCode = newTask.errorCode;
                        task.extra = newTask.extra;
                        task.autoResume = newTask.autoResume;
                        task.retryCount = newTask.retryCount;
                        task.baseTime = newTask.baseTime;
                        task.realUrlParseTime = newTask.realUrlParseTime;
                    } else {
                        tasks.put(newTask.taskId, newTask);
                        task = newTask;
                    }
                    if (task.status == 3) {
                        canceledTasks.add(task.taskId);
                    } else if (task.status == 80) {
                        // An unfinalized status-80 row is queued for updateInstalledApps and shown
                        // in notifications. A finalized one without autoResume is deleted from the
                        // table and the downloaded list, but only when its file is gone.
                        if (!newTask.isFinalized()) {
                            downloadInfos.add(task);
                            finishedTasks.add(task.taskId);
                        } else if (!newTask.autoResume) {
                            if (!new File(newTask.path).exists()) {
                                DownloadDao.deleteTask(context, newTask.taskId);
                                DownloadStateManager.removeDownloaded(context, new String[]{newTask.path});
                            }
                        }
                    } else {
                        task.setDownloadEnvironment(downloadEnvironment);
                        // With sync 2 nothing is started. Any task whose status is outside 4, 3,
                        // 80, 10 and 404 has its work cancelled and is set to status 7.
                        if (sync == 2) {
              /* sync corresponding records which status changes should be notified */
                            boolean notifyChange = false;
                            if (task.status != 4 && task.status != 3 && task.status != 80 && task.status != 10 && task.status != 404)
                                notifyChange = true;
                            if (notifyChange) {
                                task.cancelTasks();
                                task.setStatusWithMessage(7, "");
                            }
                        } else {
                            // tryStart gets the pool chosen by getExecutor; a task that does not
                            // start has its notification removed.
                            boolean wasActive = false;

                        /* starts download thread if necessary */
                            if (task.tryStart(context, getExecutor(task))) {
                                wasActive = true;
                            } else {
                                taskStore.cancelNotification(task);
                            }
                            // A task that started but is already inactive at this point is set to
                            // status 5, unless it has that status already.
                            if (wasActive && !task.isActive() && task.status != 5)
                                task.setStatusWithMessage(5, "");
                            mediaScannerScannedFile |= wasActive;
                            // A complete task gives MAX_VALUE, a task with retries and a future
                            // retry time gives the gap, and any other case gives 0. With
                            // currentTime 1,000,000 and retry time 1,030,000, next is 30,000 ms.
                            // Because min keeps the smallest, a single task giving 0 keeps
                            // nextActionMillis at 0, and no alarm is set.
                            long next = 0;
                            if (task.isComplete())
                                next = Long.MAX_VALUE;
                            else if (task.retryCount != 0) {
                                long retryFireTime = task.getNextRetryTime();
                                if (retryFireTime > currentTime)
                                    next = retryFireTime - currentTime;
                            }
                            nextActionMillis = Math.min(next, nextActionMillis);
                        }
                        // Only tasks with status 1 or 2, plus the unfinalized finished ones above,
                        // reach updateNotifications.
                        if (task.status == 1
                                || task.status == 2)
                            downloadInfos.add(task);
                    }
                }
            }
            // These tasks vanished from the table: each is marked 3, cancelled, removed from the
            // cache and has its notification cleared.
            for (Iterator<Long> it = unstaledTasks.iterator(); it.hasNext(); ) {
                long id = it.next();
                DownloadInfo task = tasks.get(id);

                if (task.status != 3)
                    task.status = 3;

                task.cancelTasks();
                tasks.remove(id);
                taskStore.cancelNotification(task);
            }

            // Every canceled id was put in the cache during the loop, so removeTasks finds each
            // task.
            removeTasks(canceledTasks);
            updateInstalledApps(finishedTasks);

            // The alarm is armed only for a positive, finite delay and only when this pass started
            // no task. The same request code 100 and FLAG_UPDATE_CURRENT yield the same
            // PendingIntent, so a new set replaces an earlier pending retry alarm.
            if (nextActionMillis > 0 && nextActionMillis < Long.MAX_VALUE
                    && !mediaScannerScannedFile) {
                Intent intent = new Intent("com.evledex.action.ACTION_RETRY");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 100, intent,
                        PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                + nextActionMillis, pendingIntent);
            }
            taskStore.updateNotifications(downloadInfos);

            // Holds the handler thread for 100 ms after each pass that gets this far, before the
            // next queued message is handled.
            Thread.sleep(100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned as "enqueued"; false lets the callback call stopSelf.
        return mediaScannerScannedFile;
    }

    /**
     * Updates DownloadStateManager, cancels each task's work, deletes the rows, then hands the
     * file paths to DeleteApksTask. The tasks stay in the cache; a later pass that no longer finds
     * their rows drops them through unstaledTasks.
     */
    private void removeTasks(Collection<Long> canceledTasks) {
        if (canceledTasks.isEmpty()) return;
        List<DownloadInfo> ris = new ArrayList<DownloadInfo>();
        for (long id : canceledTasks) {
            ris.add(tasks.get(id));
        }
        DownloadStateManager.removeDownloads(context, ris);
        int size = ris.size();
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            DownloadInfo one = ris.get(i);
            one.cancelTasks();
            paths[i] = one.path;
        }

        DownloadDao.deleteTasks(context, canceledTasks);

        //删除apk文件
        DeleteApksTask ts = new DeleteApksTask(context);
        ts.execute(paths);
    }

    /**
     * For each finished id, clears its progress in DownloadTaskManager. A complete, unfinalized
     * task is renamed via renameFinished. If that leaves it finalized, the method reports a stats
     * event, stores the package file through ApkFileDao and DownloadStateManager, and schedules
     * follow-up work. Ids missing from the cache are skipped.
     */
    private void updateInstalledApps(List<Long> finishedTasks) {
        if (finishedTasks.isEmpty()) return;

        for (long id : finishedTasks) {
            final DownloadInfo downloadInfo = tasks.get(id);
            if (downloadInfo == null) continue;

            downloadManager.clearProgress(downloadInfo.taskId);

            if (downloadInfo.isComplete() && !downloadInfo.isFinalized()) {
                downloadInfo.renameFinished(context);
                final Context appContext = SygApp.getInstance().getApplicationContext();
                // Runs on the handler thread, so the toast is posted through SygApp.post2; only
                // autoResume APK downloads show it.
                if (downloadInfo.downloadType == DownloadType.APK && downloadInfo.autoResume) {
                    final String content = downloadInfo.name + appContext.getString(R.string.download_complete_then_install);
                    SygApp.post2(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, content, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Checked again after renameFinished; a task that is still not finalized gets
                // nothing more for this id.
                if (downloadInfo.isFinalized()) {
                    try {
                        if (downloadInfo.resourceId != null)
                            StatsReporter.reportGameEvent100108(downloadInfo.resourceId.getId(), downloadInfo.resourceId.getResTypeId());

                        String name = downloadInfo.name;
                        String path = downloadInfo.path;
                        String packageName = downloadInfo.pkgName;
                        String filePath = downloadInfo.extra;
                        String md5 = PinyinInitials.firstLetter(name);
                        int type = downloadInfo.errorCode;
                        File file = new File(path);
                        //保存安装后的文件信息
                        if (downloadInfo.resourceId.getResTypeId() == -1 && downloadInfo.resourceId.getId() == -1) {
                            // When both parts of resourceId are -1, the name, package and version
                            // are read from the APK file instead of the row. The values are
                            // written back to the task's row and to DownloadStateManager, and the
                            // row's URI is notified.
                            try {
                                PackageManager pm = context.getPackageManager();
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(path,
                                        PackageManager.GET_ACTIVITIES);
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                /* Required or the applicationInfo path are null */
                                appInfo.sourceDir = path;
                                appInfo.publicSourceDir = path;
                                packageName = packageInfo.packageName;
                                name = pm.getApplicationLabel(appInfo).toString();
                                md5 = PinyinInitials.firstLetter(name);
                                filePath = packageInfo.versionName;
                                type = packageInfo.versionCode;

                                //更新表里的应用信息
                                ContentValues values = new ContentValues();
                                values.put("NAME", name);
                                values.put("PACKAGE_NAME", packageName);
                                values.put("FIRST_SPELL", md5);
                                values.put("VERSION_NAME", filePath);
                                values.put("VERSION_CODE", type);

                                String where = "_id = ? ";
                                String[] whereArgs = new String[]{String.valueOf(id)};
                                ContentHelper.update(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI,
                                        values, where, whereArgs);

                                DownloadStateManager.setPackageName(id, packageName);

                                context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AppPackage appPackage = new AppPackage();
                        appPackage.setAppName(name);
                        appPackage.setLocalPath(packageName);
                        appPackage.setPackageName(path);
                        appPackage.setMd5(md5);
                        appPackage.setType(type);
                        appPackage.setFilePath(filePath);
                        appPackage.setVersionCode(file.length());
                        appPackage.setFileSize(file.lastModified());
                        // A result of 0 or less means no row matched the path, so the package is
                        // inserted instead.
                        if (ApkFileDao.updateByPath(context, appPackage) <= 0)
                            ApkFileDao.insert(context, appPackage);
                        DownloadStateManager.addDownloaded(context, appPackage,
                                downloadInfo.title != null, downloadInfo.resourceId.getId(), downloadInfo.resourceId.getResTypeId());

                        // An autoResume task passes its path to PackageUtils.deleteApk after 500
                        // ms unless the app is starting. Otherwise, a pending install of this
                        // app's own package does the same once and clears installPending.
                        if (!SygApp.isAppStarting() && downloadInfo.autoResume)
                            SygApp.postDelayed2(new Runnable() {
                                @Override
                                public void run() {
                                    PackageUtils.deleteApk(context, downloadInfo.path);
                                }
                            }, 500);
                        else if (installPending && TextUtils.equals(context.getPackageName(), downloadInfo.pkgName)) {
                            installPending = false;
                            SygApp.postDelayed2(new Runnable() {
                                @Override
                                public void run() {
                                    PackageUtils.deleteApk(context, downloadInfo.path);
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so it runs even after an exception. Finishing a task with
                        // autoResume false requests another restore pass, which may queue the next
                        // hidden upgrade.
                        if (!downloadInfo.autoResume)
                            startRestore(appContext);
                    }
                }
            }
        }
    }

    /**
     * Creates at most one hidden upgrade download per call. Nothing is created when auto download
     * is off or when hidden unfinished tasks exist; in that case, those whose status is outside 1,
     * 3, 2, 5 and 4 are marked failed. Otherwise it walks the upgradable apps and skips any
     * without exactly one cached resource. It pauses older hidden tasks for the same package and
     * version, and returns at the first addDownload that gives a non-null result.
     */
    private void restoreDownloads() {

    /* if auto download was not been enabled, do nothing */
        if (!AppSettings.isAutoDownload()) return;

    /* if there are hidden unfinished tasks in the database, skip restoring */
        List<DownloadInfo> hiddens = DownloadDao.queryHiddenUnfinished(context);
        if (hiddens != null && !hiddens.isEmpty()) {
            for (DownloadInfo h : hiddens) {
                if (h.status != 1 && h.status != 3 && h.status != 2 && h.status != 5 && h.status != 4)
                    DownloadDao.failTask(context, h.taskId);
            }
            return;
        }

    /* query upgradable packages */
        List<InstalledApp> upgradable = PackageInfoDao.findUpgradable(context);
        // The result is used without a null check, so findUpgradable must return a list.
        if (upgradable.isEmpty()) return;

    /* query resource info of the upgradable packages by cache */
        for (InstalledApp pkg : upgradable) {
            List<Resource> resources = ResourceCache.getResources(context, pkg.getId());
            if (resources == null || resources.size() != 1)
                continue;
      /* if a package has one and only deployed resource,
       * then create hidden download task for this resource */
            Resource resource = resources.get(0);
            List<DownloadInfo> entries = DownloadDao.queryOlderHidden(context,
                    resource.getPackageName(),
                    resource.getVersionCode());
            if (entries != null && !entries.isEmpty()) {
                List<Long> tasks = new ArrayList<Long>();
                for (DownloadInfo entry : entries)
                    tasks.add(entry.taskId);
                downloadManager.pauseTasks(tasks);
            }
            // A null result means no task was created, so the next upgradable app is tried.
            if (DownloadTaskManager.getInstance(context).addDownload(
                    resource.getUrl(), resource.getHttpsUrl(), resource.getResourceTypeId(),
                    resource.getResourceId(), resource.getPackageId(),
                    resource.getName(), resource.getIcon(),
                    resource.getPackageName(), resource.getVersionName(),
                    resource.getVersionCode(), resource.getPackageName(),
                    false, resource.getExtension(), resource.getSize(), null, null) == null) {
                continue;
            }
            return;
        }
    }

    private final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // new Handler() binds to the looper of the creating thread, the main thread in
            // onCreate, so onChange runs there and only posts a message.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Each row change leads to a message 1 pass, replacing any message 1 not yet handled.
            scheduleUpdate();
        }
    }

    /**
     * Orders rows with status 2 before all others and treats every other pair as equal. The single
     * instance is created lazily without locking; it holds no state, so a second instance would
     * behave the same.
     */
    static final class PriorityComparator implements Comparator<DownloadInfo> {
        private static PriorityComparator instance;

        private PriorityComparator() {
        }

        public static PriorityComparator getInstance() {
            if (instance == null)
                instance = new PriorityComparator();
            return instance;
        }

        @Override
        public final int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // For example, lhs 2 and rhs 5 give -1; lhs 5 and rhs 2 give 1; lhs 1 and rhs 5, or
            // both 2, give 0.
            if (lhs.status != rhs.status
                    && (lhs.status == 2 || rhs.status == 2)) {
                if (lhs.status == 2)
                    return -1;
                return 1;
            }
            return 0;
        }
    }
}
