package com.evledex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evledex.SygApp;
import com.evledex.mgmt.apk.PackageUtils;

/**
 * Start-up work of the main process, run from SygApp.onCreate before any activity.
 */
public final class AppInitializer {

    private static BroadcastReceiver packageReceiver;
    /** The application the receiver is registered with: once per application. */
    private static Context registeredWith;

    private AppInitializer() {
    }

    public static void init() {
        init(SygApp.getInstance());
    }

    public static synchronized void init(Context context) {
        if (registeredWith == context.getApplicationContext()) {
            return;
        }
        registeredWith = context.getApplicationContext();
        // Installs and removals keep the stored app list, download states and apk records in
        // step. The receiver is registered at run time, since from Android 8 on these broadcasts
        // no longer reach receivers declared in the manifest.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                String pkgName = data == null ? null : data.getSchemeSpecificPart();
                if (pkgName == null) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    PackageUtils.onPackageAdded(context, pkgName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // An update sends REMOVED then ADDED; only a real removal drops the records.
                    PackageUtils.onPackageRemoved(context, pkgName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(packageReceiver, filter);
    }
}
