package com.evledex.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.guild.MessageCenterActivity;
import com.evledex.ui.ManageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Status-bar notifications outside the download engine: silent install and unpack progress, and
 * pushed system messages.
 * <p>
 * Install notifications use the hash of the package name as id, so one package has one slot and
 * a later state replaces the earlier one. The download engine's "download finished" notification
 * uses the hash of app name plus package name.
 */
public final class NotificationHelper {

    private static final String MESSAGE_TAG = "system_message";

    private static NotificationHelper instance;

    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final List<Integer> messageIds = new ArrayList<Integer>();

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
    }

    private static Context context() {
        return SygApp.getInstance();
    }

    private static NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int installId(String packageName) {
        return String.valueOf(packageName).hashCode();
    }

    private static NotificationCompat.Builder builder(String channelId) {
        Context context = context();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilders.ensureChannel(context, channelId);
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Opens the download manager on its first page. The action keeps the PendingIntents of
     * different files apart.
     */
    private static PendingIntent manageIntent(String action) {
        Context context = context();
        Intent intent = new Intent(context, ManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TURN_TO_PAGER_POSITION", 0);
        intent.setAction(action);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The package is queued for silent install.
     */
    public void showPrepareInstall(String appName, String packageName) {
        NotificationCompat.Builder b = builder(NotificationBuilders.CHANNEL_INSTALLING)
                .setSmallIcon(R.drawable.notice_down_icon)
                .setContentTitle(appName)
                .setContentText(context().getString(R.string.notify_prepare_install))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(manageIntent(packageName));
        manager().notify(installId(packageName), b.build());
    }

    /**
     * The silent install is running.
     */
    public void showStartInstall(String appLabel, String packageName) {
        NotificationCompat.Builder b = builder(NotificationBuilders.CHANNEL_INSTALLING)
                .setSmallIcon(R.drawable.notice_down_icon)
                .setContentTitle(appLabel)
                .setContentText(context().getString(R.string.notify_start_install))
                .setTicker(appLabel)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(manageIntent(packageName));
        manager().notify(installId(packageName), b.build());
    }

    /**
     * The silent install finished; a tap starts the game.
     */
    public void showInstallSuccess(String appLabel, String packageName) {
        Context context = context();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent contentIntent;
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, installId(packageName), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = manageIntent(packageName);
        }
        NotificationCompat.Builder b = builder(NotificationBuilders.CHANNEL_INSTALL)
                .setSmallIcon(R.drawable.notice_downloaded)
                .setContentTitle(appLabel)
                .setContentText(context.getString(R.string.notify_install_success))
                .setTicker(appLabel)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        manager().notify(installId(packageName), b.build());
    }

    /**
     * Unpack progress of a data package (0 to 100) before its silent install.
     */
    public void showUnzipProgress(String appLabel, String apkPath, Integer progress, String packageName) {
        int percent = progress;
        boolean done = percent >= 100;
        NotificationCompat.Builder b = builder(NotificationBuilders.CHANNEL_INSTALLING)
                .setSmallIcon(R.drawable.notice_down_icon)
                .setContentTitle(appLabel)
                .setContentText(context().getString(R.string.notify_unzip_progress, percent))
                .setProgress(100, percent, false)
                .setOngoing(!done)
                .setAutoCancel(done)
                .setOnlyAlertOnce(true)
                .setContentIntent(manageIntent(apkPath));
        manager().notify(installId(packageName), b.build());
    }

    /**
     * A system message pushed by the server; a tap opens the message centre.
     */
    public void showSystemMessage(String title, String content, String extContent) {
        Context context = context();
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = nextMessageId.getAndIncrement();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = builder(NotificationBuilders.CHANNEL_MESSAGE)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setTicker(title)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        manager().notify(MESSAGE_TAG, id, b.build());
        synchronized (messageIds) {
            messageIds.add(id);
        }
    }

    /**
     * Removes every system-message notification, including those left by an earlier run where
     * the system can list them (Android 6 and above).
     */
    public void cancelMessageNotifications() {
        NotificationManager manager = manager();
        synchronized (messageIds) {
            for (Integer id : messageIds) {
                manager.cancel(MESSAGE_TAG, id);
            }
            messageIds.clear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification n : manager.getActiveNotifications()) {
                if (MESSAGE_TAG.equals(n.getTag())) {
                    manager.cancel(MESSAGE_TAG, n.getId());
                }
            }
        }
    }

    public void cancelById(int id) {
        manager().cancel(id);
    }

    /**
     * Removes the install notification of the package.
     */
    public void cancelByTag(String packageName) {
        manager().cancel(installId(packageName));
    }

    /**
     * Removes both the package's install notification and the download engine's "download
     * finished" notification for the app.
     */
    public void cancelInstallNotification(String appLabel, String packageName) {
        NotificationManager manager = manager();
        manager.cancel(installId(packageName));
        String key = appLabel;
        if (packageName != null && packageName.length() > 0) {
            key += packageName;
        }
        manager.cancel(String.valueOf(key).hashCode());
    }
}
