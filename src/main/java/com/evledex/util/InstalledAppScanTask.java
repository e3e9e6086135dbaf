package com.evledex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.evledex.dao.PackageInfoDao;
import com.evledex.dao.ResourceCache;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.mgmt.domain.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the installed-app table in line with the packages on the device: new packages are
 * inserted, changed ones updated, removed ones deleted. Then the installed versions are handed to
 * DownloadStateManager, so lists show installed and upgradable games.
 */
public final class InstalledAppScanTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public InstalledAppScanTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        Map<String, InstalledApp> stored = new HashMap<String, InstalledApp>();
        for (InstalledApp item : PackageInfoDao.findAll(context)) {
            stored.put(item.getId(), item);
        }

        List<InstalledApp> added = new ArrayList<InstalledApp>();
        List<InstalledApp> changed = new ArrayList<InstalledApp>();
        for (PackageInfo info : packages) {
            if (PackageUtils.isSelfPackage(context, info.packageName)) {
                continue;
            }
            InstalledApp app = PackageUtils.buildAppInfo(context, pm, info);
            app.setUpgradableCount(countUpgrades(app));
            InstalledApp old = stored.remove(app.getId());
            if (old == null) {
                added.add(app);
            } else if (old.getVersionCode() != app.getVersionCode() || old.getTimestamp() != app.getTimestamp()) {
                changed.add(app);
            }
        }
        // What is left in stored is no longer installed.
        PackageInfoDao.deleteByPackageNames(context, new ArrayList<InstalledApp>(stored.values()));
        PackageInfoDao.insertAll(context, added);
        PackageInfoDao.updateAll(context, changed);

        DownloadStateManager.markUpgrades(context);
        return null;
    }

    /**
     * The number of cached game resources for this package with a higher version code than the
     * installed one.
     */
    private int countUpgrades(InstalledApp app) {
        int count = 0;
        for (Resource resource : ResourceCache.getResources(context, app.getId())) {
            if (resource.getVersionCode() > app.getVersionCode()) {
                count++;
            }
        }
        return count;
    }
}
