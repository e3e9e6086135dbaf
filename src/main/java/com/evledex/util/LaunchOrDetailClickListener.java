/*
 * Dialog button handler that opens an app by package name when it is installed and otherwise shows
 * its resource detail page; context, package and id are fixed at construction.
 */
package com.evledex.util;

import android.content.Context;
import android.content.DialogInterface;

import com.evledex.mgmt.apk.PackageUtils;

final class LaunchOrDetailClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String packageName;
    final long resourceId;

    LaunchOrDetailClickListener(Context context, String packageName, long resourceId) {
        this.context = context;
        this.packageName = packageName;
        this.resourceId = resourceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Launching uses the current tracked activity, while the detail page uses the stored
        // context with 5L and resourceId.
        if (PackageUtils.isPackageInstalled(context, packageName)) {
            PackageUtils.launchApp(
                    ActivityTracker.getCurrentActivity(),
                    packageName
            );
        } else {
            Navigator.openResourceDetailById(
                    context,
                    5L,
                    resourceId
            );
        }
    }
}
