/*
 * Starts DownloadService whenever a retry broadcast or a connectivity change arrives, and ignores
 * every other action; starting a service that is already running just delivers another start
 * request.
 */
package com.evledex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evledex.mgmt.service.DownloadService;

public class ServiceReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.evledex.action.ACTION_RETRY")
                || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
        }
    }
}
