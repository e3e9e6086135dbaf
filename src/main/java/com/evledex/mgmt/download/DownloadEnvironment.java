/*
 * Gives the download code a clock, network state, and notification posting and cancelling by id
 * through one interface.
 */
package com.evledex.mgmt.download;

import android.app.Notification;
import android.net.NetworkInfo;

/**
 * 下载器的运行环境
 */
public interface DownloadEnvironment {

	long currentTime();

	boolean isWifi();

    NetworkInfo getNetworkInfo();

	void showNotification(long id, Notification notification);

	void cancel(long id);
}
