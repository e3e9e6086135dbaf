/*
 * Bridge object exposed to a forum WebView, so page JavaScript can call into the app. Account and
 * dialog actions (login, phone binding, sharing, closing and game-balance actions) are forwarded
 * to the JsActions listener given at construction and are ignored when it is null. Other methods
 * act directly: they open a resource detail page, launch or check installed apps, copy text, or
 * fetch a resource's details and then start the step that fits its download state. Because these
 * methods are called off the main thread, any UI work is posted back to the main thread.
 */
package com.evledex.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.download.action.DownloadActions;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.RootCheckCallback;
import com.evledex.util.RootInstaller;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 论坛页面的js接口
 */

public class ForumJsInterface {

    /**
     * Used by the navigation and download calls; it must stay valid for as long as the page can
     * call in.
     */
    Context context;
    /**
     * May be null, in which case the forwarding methods do nothing.
     */
    private JsActions listener;

    public ForumJsInterface(Context context,JsActions listener) {
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    public void doLogin() {
        if (this.listener != null) {
            this.listener.doLogin();
        }
    }

    @JavascriptInterface
    public void bindPhone() {
        if (this.listener != null) {
            this.listener.bindPhone();
        }
    }

    @JavascriptInterface
    public void toResDetail(String resId, String resourceType) {
        // Both arguments arrive as strings from JavaScript; Long.parseLong throws
        // NumberFormatException if either is not a decimal number.
        final long resId2 = Long.parseLong(resId);
        final long resourceType2 = Long.parseLong(resourceType);
        Navigator.openResourceDetailById(context, resourceType2, resId2);
    }

    @JavascriptInterface
    public void startApp(String packageName) {
        // Launches from the foreground activity rather than the stored context, so the new app
        // starts from a visible screen.
        Context context = ActivityTracker.getCurrentActivity();
        PackageUtils.launchApp(context, packageName);
    }

    @JavascriptInterface
    public void copy(String content, final String toast) {
        AppUtils.copyToClipboard(content);
        if (!TextUtils.isEmpty(toast)) {
            // WebView calls this on its own thread; the toast is shown from the main thread.
            SygApp.post2(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(toast);
                }
            });
        }
    }

    @JavascriptInterface
    public void download(String id, String resourceType) {
        // The request sends the resource type and the id (as "appId") to the resource detail
        // endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("resource_type", String.valueOf(resourceType));
        map.put("appId", String.valueOf(id));
        String resDetailUrl = ApiUrls.getResDetailUrl();
        // Parses the response as a DataTO wrapping ResGuildDetailTO, from which the ResourceTO is
        // taken.
        Type type = new TypeToken<DataTO<ResGuildDetailTO>>() {
        }.getType();
        TypedRequest<ResourceDetailTO> req = new TypedRequest<ResourceDetailTO>(SygApp.getInstance(), resDetailUrl, map, type);
        req.addListener(new ResponseListener<DataTO<ResGuildDetailTO>>() {
            @Override
            public void onResponse(DataTO<ResGuildDetailTO> resp) {
                // An empty response or one without data ends the flow quietly; only a network
                // error shows a toast.
                if (resp == null || resp.getData() == null) {
                    return;
                }
                final ResourceTO resource = resp.getData().getResourceTO();
                onResourceLoaded(resource);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.checkNetwork);
            }
        });
        req.load();
    }

    /**
     * Returns the result synchronously to the JavaScript caller, checked against the current
     * activity.
     */
    @JavascriptInterface
    public boolean isAppInstalled(String packageName) {
        Context context = ActivityTracker.getCurrentActivity();
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    @JavascriptInterface
    public void share(String shareImage) {
        if (this.listener != null) {
            this.listener.share(shareImage);
        }
    }

    @JavascriptInterface
    public void closeDialog() {
        if (this.listener != null) {
            this.listener.closeDialog();
        }
    }

    @JavascriptInterface
    public void checkGameBalance() {
        if (this.listener != null) {
            this.listener.checkGameBalance();
        }
    }

    @JavascriptInterface
    public void openChargeGame(String position) {
        if (this.listener != null) {
            this.listener.openChargeGame(position);
        }
    }


    /**
     * Chooses the next step for a downloadable resource from its first package's current state:
     * install a downloaded file, start or resume a download, or launch an app that is already
     * installed.
     */
    private void onResourceLoaded(final ResourceTO resource) {
        // A resource with no packages has nothing to download or launch, so nothing happens.
        if (resource == null
                || resource.getPackages() == null
                || resource.getPackages().size() == 0) {
            return;
        }
        // Only the first package is ever used; it is captured as final so the callbacks below can
        // use it.
        final PackageTO pkg = resource.getPackages().get(0);
        // The state check and install prompts are posted to the main thread because this runs in
        // the network callback.
        SygApp.post2(new Runnable() {
            @Override
            public void run() {
                final PackageTO firstPkg = resource.getPackages().get(0);
                final Long resourceType = resource.getResourceType();
                DownloadStatus downloadStatus = DownloadStateManager.getResourceStatus(context,
                        firstPkg.getDownloadUrl(), resourceType, resource.getId(),
                        firstPkg.getId(), firstPkg.getPackageName(),
                        firstPkg.getExtension(), firstPkg.getVersionCode(),
                        resource);
                // For example, a resource whose package is already on the device reaches INSTALLED
                // and is launched, while one never fetched reaches UNDOWNLOADED and is queued for
                // download after the quick-install prompt finishes.
                switch (downloadStatus) {
                    case UPGRADING_DOWNLOADED:
                        // After the root check finishes, the downloaded upgrade APK for this
                        // package name and version code is removed.
                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                            @Override
                            public void onRootCheckFinished() {
                                PackageUtils.removeApkFile(context, pkg.getPackageName(), pkg.getVersionCode());
                            }
                        });
                        break;
                    case DOWNLOADED:
                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                            @Override
                            public void onRootCheckFinished() {
                                // After the root check, the cached file is looked up by URL,
                                // resource type, ids and extension, and then deleted through
                                // deleteApk.
                                if (pkg != null) {
                                    File cachedFile = StorageUtil.findCachedFile(context,
                                            pkg.getDownloadUrl(),
                                            resource.getResourceType(),
                                            resource.getId(),
                                            pkg.getId(),
                                            pkg.getExtension());
                                    PackageUtils.deleteApk(context, cachedFile.getPath());
                                }
                            }
                        });
                        break;
                    case UPGRADABLE:
                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                            @Override
                            public void onRootCheckFinished() {
                                // Queues a download with both the HTTP and HTTPS main and backup
                                // URLs, plus the metadata used to name and display the task.
                                DownloadTaskManager.getInstance(context)
                                        .addDownload(pkg.getDownloadUrl(),
                                                pkg.getHttpsDownloadUrl(),
                                                resource.getResourceType(),
                                                resource.getId(),
                                                pkg.getId(),
                                                resource.getName(),
                                                resource.getIconUrl(),
                                                pkg.getPackageName(),
                                                pkg.getVersionName(),
                                                pkg.getVersionCode(),
                                                DownloadActions.getSelectedPackageName(resource),
                                                pkg.getExtension(),
                                                pkg.getFileSize(),
                                                pkg.getDownloadBackupUrl(),
                                                pkg.getHttpsBackupDownloadUrl());
                            }
                        });
                        break;
                    // An installed app is launched from the foreground activity instead of being
                    // downloaded again.
                    case INSTALLED:
                        Context currentActivity = ActivityTracker.getCurrentActivity();
                        PackageUtils.launchApp(currentActivity, pkg.getPackageName());
                        break;
                    // Same download queueing as UPGRADABLE, for a resource that has no local file
                    // yet.
                    case UNDOWNLOADED:
                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                            @Override
                            public void onRootCheckFinished() {
                                DownloadTaskManager.getInstance(context)
                                        .addDownload(pkg.getDownloadUrl(),
                                                pkg.getHttpsDownloadUrl(),
                                                resource.getResourceType(),
                                                resource.getId(),
                                                pkg.getId(),
                                                resource.getName(),
                                                resource.getIconUrl(),
                                                pkg.getPackageName(),
                                                pkg.getVersionName(),
                                                pkg.getVersionCode(),
                                                DownloadActions.getSelectedPackageName(resource),
                                                pkg.getExtension(),
                                                pkg.getFileSize(),
                                                pkg.getDownloadBackupUrl(),
                                                pkg.getHttpsBackupDownloadUrl());
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Implemented by the screen hosting the WebView; each method matches a JavaScript call of the
     * same name.
     */
    public interface JsActions {

        void doLogin();

        void bindPhone();

        void share(String shareImage);

        void closeDialog();

        void checkGameBalance();

        void openChargeGame(String position);
    }
}
