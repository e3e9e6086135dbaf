/*
 * Turns each pass over the download task list into system notifications posted through
 * DownloadEnvironment. For status 2 tasks it keeps a ProgressEntry per task id holding the last
 * posted percent, the start time and reusable RemoteViews, and reposts an ongoing progress
 * notification only when the whole percent changes. For status 80 tasks it removes that progress
 * notification and may post a one-off completion notification that opens ManageActivity. Ids that
 * had an entry before a pass but are missing from its list are cancelled at the end, and ARCHIVE
 * tasks get nothing posted.
 */
package com.evledex.mgmt.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.evledex.R;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.ui.ManageActivity;
import com.evledex.util.AppSettings;
import com.evledex.util.DateUtils;
import com.evledex.util.NotificationBuilders;
import com.evledex.util.NotificationTheme;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DownloadNotifier {
    /**
     * Entries are added only for status 2 tasks and removed through removeNotification. The keys
     * present when a pass begins seed that pass's stale set.
     */
    private final HashMap<Long, ProgressEntry> progressEntries = new HashMap<>();
    private Context context;
    private Notification.Builder completeBuilder;
    private DownloadEnvironment environment;

    public DownloadNotifier(DownloadEnvironment e, Context c) {
        environment = e;
        context = c;
    }

    /**
     * Synchronized on the notifier, so overlapping calls run their passes one after another.
     */
    public synchronized void updateNotifications(List<DownloadInfo> tasks) {
        Set<Long> stales;
        Set<Long> keys = progressEntries.keySet();
        if (keys != null && !keys.isEmpty()) {
            // A copy is required, because removing ids from the live keySet view would also delete
            // the entries from progressEntries.
            stales = new HashSet<Long>(keys);
        } else {
            stales = new HashSet<Long>();
        }
        for (DownloadInfo task : tasks) {
            // Every listed id is struck off before any skip. So listed ARCHIVE tasks, or tasks
            // whose percent is unchanged, are not cancelled by the stale sweep.
            stales.remove(task.taskId);

            int id = notificationId(task);
            if (task.downloadType == DownloadType.ARCHIVE) {
                // 如果是迁移文件不显示通知栏进度
                continue;
            }
            if (task.status == 80) {
                // The progress notification and its entry are dropped for every status 80 task,
                // even when no completion notification follows. A later progress pass for the id
                // would start a fresh entry with new views.
                removeNotification(task.taskId, id);
                // A completion notification is posted only when silent install is off, autoResume
                // is set and the type is not ZIP.
                if (AppSettings.isSilentInstall()) {
                    continue;
                }
                if (!task.autoResume) {
                    continue;
                }

                if (task.downloadType == DownloadType.ZIP) {
                    continue;
                }

                Long typeId = task.resourceId.getResTypeId();
                String subDir = task.subDir;
                String name = task.name;
                Long resId = task.resourceId.getId();
                Intent resultIntent = new Intent();
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.setClass(context, ManageActivity.class);
                resultIntent.putExtra("TURN_TO_PAGER_POSITION", 0);
                // The key joins the type id and resource id with an underscore, e.g. 3 and 42 give
                // "3_42".
                resultIntent.putExtra("NEW_INTENT_DOWNLOAD_KEY", typeId + "_" + resId);
                resultIntent.putExtra("NEW_INTENT_DOWNLOAD_NAME", name);
                resultIntent.setAction(subDir);
                // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras
                // share one PendingIntent. The action taken from subDir is what keeps tasks in
                // different subdirectories apart, and tasks sharing a subDir see the extras of the
                // latest one.
                PendingIntent resultPending = PendingIntent.getActivity(context,
                        0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Once completeBuilder exists this branch stops here. The field is reset after
                // each completion notification is shown, so every completed task gets one.
                if (completeBuilder != null) {
                    continue;
                }
                completeBuilder = NotificationBuilders.create(context, "app_install");

                completeBuilder.setAutoCancel(true);
                completeBuilder.setWhen(System.currentTimeMillis());

                if (AppSettings.isSoundEnabled()) {
                    Uri uri;
                    String uriStr = AppSettings.getRingtone();
                    // An empty ringtone setting falls back to the app's raw download_complete
                    // sound.
                    if (TextUtils.isEmpty(uriStr)) {
                        uri = Uri.parse("android.resource://"
                                + context.getPackageName() + "/raw/download_complete");
                    } else {
                        uri = Uri.parse(uriStr);
                    }
                    completeBuilder.setSound(uri, AudioManager.STREAM_MUSIC);
                }

                completeBuilder.setContentIntent(resultPending);
                completeBuilder.setSmallIcon(R.drawable.notice_downloaded);
                RemoteViews completeViews = new RemoteViews(context.getPackageName(),
                        R.layout.layout_notification_download_complete);
                int iconSize = context.getResources()
                        .getDimensionPixelOffset(R.dimen.icon_notification_width);
                // A failed icon load is only logged, and the notification is still shown without
                // the image. The wait is bounded: the load is delivered on the main thread, which
                // onDestroy blocks while it waits for this pass.
                try {
                    completeViews.setImageViewBitmap(R.id.notification_download_complete_icon,
                            Glide.with(context).load(task.remark).asBitmap().fitCenter()
                                    .into(iconSize, iconSize).get(10, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt status that the catch consumed, so the calling thread
                    // can still observe it.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                completeViews.setTextViewText(R.id.notification_download_complete_time,
                        DateUtils.formatDate(System.currentTimeMillis(), "HH:mm"));
                completeViews.setTextViewText(R.id.notification_download_complete_title,
                        context.getString(R.string.download_has_completed, name));
                // Text colour follows the notification background: white when it is dark, black
                // otherwise.
                completeViews.setInt(R.id.notification_download_complete_time, "setTextColor",
                        NotificationTheme.isDarkBackground(context) ? Color.WHITE : Color.BLACK);
                completeViews.setInt(R.id.notification_download_complete_title, "setTextColor",
                        NotificationTheme.isDarkBackground(context) ? Color.WHITE : Color.BLACK);
                completeBuilder.setContent(completeViews);
                // Posted under the same id as the task's progress notification, which was
                // cancelled just above.
                environment.showNotification(id, completeBuilder.build());
                completeBuilder = null;
            } else if (task.status == 2) {
                if (task == null) {
                    continue;
                }
                if (!task.autoResume) {
                    continue;
                }
                String name = task.name;
                String subPath = task.subDir;
                Long size = task.getOffset();
                Long content_length = task.getLength();
                task.resourceId.getResTypeId();
                // Defaults to now for a new entry. An existing entry supplies its stored start
                // time instead, so the timestamp stays fixed across updates.
                long current = System.currentTimeMillis();
                int percent;
                ProgressEntry entry = null;

                // Keep track of existing downloads
                synchronized (progressEntries) {
                    if (progressEntries.containsKey(task.taskId)) {
                        entry = progressEntries.get(task.taskId);
                        percent = entry.percent;
                        current = entry.startTime;
                    } else {
                        percent = -1;
                    }

                    int percentCurrent;
                    // A non-positive offset gives 0 and avoids dividing by zero. Otherwise the
                    // value is getLength times 100 divided by getOffset in long arithmetic, e.g.
                    // 50 and 200 give 25.
                    if (size <= 0) {
                        percentCurrent = 0;
                    } else {
                        percentCurrent = (int) (content_length * 100 / size);
                    }

                    // Nothing is reposted when the whole percent is unchanged or has reached 100,
                    // and continue leaves the synchronized block, releasing its lock. A first
                    // sighting at 100 or more creates no entry.
                    if (percent == percentCurrent || percentCurrent >= 100) {
                        continue;
                    }

                    if (entry == null) {
                        entry = new ProgressEntry();
                        entry.task = task;
                        entry.percent = percentCurrent;
                        entry.startTime = current;
                        progressEntries.put(task.taskId, entry);
                    } else {
                        entry.percent = percentCurrent;
                    }
                }

                Intent resultIntent = new Intent();
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.setClass(context, ManageActivity.class);
                resultIntent.putExtra("TURN_TO_PAGER_POSITION", 0);
                // The action mixes the subPath hash with the current time, so each post gets its
                // own PendingIntent instead of updating a shared one.
                resultIntent.setAction("" + subPath.hashCode() + System.currentTimeMillis());
                PendingIntent resultPending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder builder = NotificationBuilders.create(context, "app_install_ing");

                builder.setWhen(current);
                builder.setTicker(String.format(context.getString(R.string.start_download), name));
                builder.setSmallIcon(R.drawable.notice_down_icon);
                builder.setAutoCancel(false);
                // Ongoing and not auto-cancelled, so it stays until it is cancelled by id through
                // the environment.
                builder.setOngoing(true);
                builder.setContentIntent(resultPending);
                // 首次创建完整视图，之后只刷新进度和标题
                RemoteViews views = entry.views;
                // Reusing the entry's RemoteViews keeps the icon and time label set on the first
                // pass. The icon load, which can block for up to 10 seconds, therefore runs once
                // per entry, and later passes only set the progress bar, title and title colour.
                if (views == null) {
                    views = new RemoteViews(context.getPackageName(), R.layout.layout_notification_download_active);
                    entry.views = views;
                    int iconSize = context.getResources()
                            .getDimensionPixelOffset(R.dimen.icon_notification_width);
                    try {
                        views.setImageViewBitmap(R.id.notification_download_remote_icon,
                                Glide.with(context).load(entry.task.remark).asBitmap().fitCenter()
                                        .into(iconSize, iconSize).get(10, TimeUnit.SECONDS));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    views.setProgressBar(R.id.notification_download_remote_progress, 100, entry.percent, false);
                    views.setTextViewText(R.id.notification_download_remote_time,
                            DateUtils.formatDate(entry.startTime, "HH:mm"));
                    views.setTextViewText(R.id.notification_download_remote_title,
                            String.format(context.getString(R.string.download_count), entry.task.name,
                                    entry.percent));
                    views.setInt(R.id.notification_download_remote_time, "setTextColor",
                            NotificationTheme.isDarkBackground(context) ? Color.WHITE : Color.BLACK);
                    views.setInt(R.id.notification_download_remote_title, "setTextColor",
                            NotificationTheme.isDarkBackground(context) ? Color.WHITE : Color.BLACK);
                } else {
                    views.setProgressBar(R.id.notification_download_remote_progress, 100, entry.percent, false);
                    views.setTextViewText(R.id.notification_download_remote_title,
                            String.format(context.getString(R.string.download_count), entry.task.name,
                                    entry.percent));
                    views.setInt(R.id.notification_download_remote_title, "setTextColor",
                            NotificationTheme.isDarkBackground(context) ? Color.WHITE : Color.BLACK);
                }
                builder.setContent(views);
                environment.showNotification(id, builder.build());
            }
        }

        for (Long id : stales) {
            // Each stale id still had an entry when the pass began, so its notification is
            // cancelled and the entry removed. Iterating the copy avoids a
            // ConcurrentModificationException while entries leave the map.
            cancelNotification(progressEntries.get(id).task);
        }
    }

    /**
     * A null task is ignored. The id is recomputed from name and package name, so it matches the
     * posted notification only if neither has changed since.
     */
    public void cancelNotification(DownloadInfo task) {
        if (task == null) {
            return;
        }
        int id = notificationId(task);
        removeNotification(task.taskId, id);
    }

    /**
     * Also works for tasks without an entry: the map removal does nothing and the cancel still
     * goes out.
     */
    private void removeNotification(long taskId, int id) {
        progressEntries.remove(taskId);
        environment.cancel(id);
    }

    private static int notificationId(DownloadInfo info) {
        // The key is the name, with the package name appended when non-empty, e.g. "Foo" and
        // "com.a" give "Foocom.a". Its hashCode is the id, so tasks sharing a name and package
        // share one notification.
        String key = info.name;
        if (!TextUtils.isEmpty(info.pkgName)) {
            key += info.pkgName;
        }
        return key.hashCode();
    }

    private final class ProgressEntry {
        /**
         * Set from the task that created the entry and not replaced afterwards. The title and icon
         * on later passes read this object.
         */
        private DownloadInfo task;
        private int percent;
        private long startTime;
        private RemoteViews views;
    }
}
