/*
 * Implements DownloadEnvironment on Android. The clock is System.currentTimeMillis and network
 * state comes from NetworkUtils' active network. Notifications go through the NotificationManager,
 * which the constructor fetches once.
 */
package com.evledex.mgmt.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evledex.libcore.util.NetworkUtils;

/**
 * Android运行时环境
 */
public final class AndroidDownloadEnvironment implements DownloadEnvironment {
    private Context context;
    private NotificationManager notificationManager;

    public AndroidDownloadEnvironment(Context c) {
        context = c;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

	@Override
	public long currentTime() {
		return System.currentTimeMillis();
	}

	@Override
	public boolean isWifi() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // No active network yields null, which reports false instead of failing.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	public NetworkInfo getNetworkInfo() {
        return NetworkUtils.getActiveNetworkInfo(context);
	}

	@Override
	public void showNotification(long id, Notification notification) {
		// The long id is cast to int, so its high 32 bits are dropped. cancel applies the same
		// cast, so passing the same long cancels what was posted here.
		notificationManager.notify((int) id, notification);
	}

	@Override
	public void cancel(long id) {
		notificationManager.cancel((int) id);
	}
}
