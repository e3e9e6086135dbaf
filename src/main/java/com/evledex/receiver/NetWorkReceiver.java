/*
 * Shows a no-network dialog over the current activity when connectivity is lost and dismisses it
 * once a network is available. Broadcasts that arrive while the app is starting are ignored. The
 * static fields, shared by all instances, hold the time of the last handled broadcast and whether
 * the dialog is showing.
 */
package com.evledex.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.evledex.SygApp;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;

public class NetWorkReceiver extends BroadcastReceiver {

    private static long lastReceiveTime;
    public static boolean dialogShown;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SygApp.isAppStarting()) {
            return;
        }


        //一秒内重复的广播不处理
        // A repeat that changes whether a network is available is still handled.
        long currTime = System.currentTimeMillis();
        long dValue = currTime - lastReceiveTime;
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        // Example: 400 ms after the last handled broadcast, with no network and dialogShown true,
        // the test is false != true, so the broadcast is dropped; with no network and dialogShown
        // false it is false != false, so handling goes on.
        if (dValue < 1000 && (networkInfo != null && networkInfo.isAvailable()) != dialogShown) {
            return;
        }
        lastReceiveTime = currTime;

        if (SygApp.getInstance() == null) {
            return;
        }
        Activity activity = ActivityTracker.getCurrentActivity();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            if (!dialogShown) {
                DialogHelper.showNoNetworkDialog(activity);
                dialogShown = true;
            }
        } else {
            DialogHelper.dismissNoNetworkDialog(activity);
            dialogShown = false;
        }
    }
}
