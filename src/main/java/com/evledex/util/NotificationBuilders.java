package com.evledex.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evledex.R;

/**
 * Notification builders bound to the app's channels. From Android 8 a notification needs a
 * channel; the channel is created the first time its id is used.
 */
public final class NotificationBuilders {

    /** Finished downloads and installs. */
    static final String CHANNEL_INSTALL = "app_install";
    /** Ongoing download and unpack progress. */
    static final String CHANNEL_INSTALLING = "app_install_ing";
    /** System messages pushed by the server. */
    static final String CHANNEL_MESSAGE = "system_message";

    public static Notification.Builder create(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(context, channelId);
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }

    /**
     * Creates the channel if it does not exist yet. Progress updates go to a quiet channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static void ensureChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(channelId) != null) {
            return;
        }
        int nameId;
        int importance;
        if (CHANNEL_INSTALLING.equals(channelId)) {
            nameId = R.string.notification_channel_installing;
            importance = NotificationManager.IMPORTANCE_LOW;
        } else if (CHANNEL_MESSAGE.equals(channelId)) {
            nameId = R.string.notification_channel_message;
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            nameId = R.string.notification_channel_install;
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        manager.createNotificationChannel(new NotificationChannel(channelId,
                context.getString(nameId), importance));
    }
}
