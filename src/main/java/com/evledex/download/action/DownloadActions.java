/*
 * Binds download buttons on list items and on the resource detail page to the current state of a
 * resource's packages, then wires the click path from login and package choice through the
 * root-install prompt and the safety or compatibility dialogs to queueing a download task.
 * resolveBestStatus picks the package whose status ranks highest and stores its index on the
 * resource. getSelectedPackage, getSelectedPackageName and startDownload all read that stored
 * index, so it must be resolved or chosen before they run. When a resource has two or more
 * packages and nothing is in progress, the button opens a package chooser, and the user's choice
 * overwrites that index. A download is queued only when startDownload's confirmation chain reaches
 * its final listener, which then hands the new task id back to the button.
 */
package com.evledex.download.action;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.fragment.PackageChooserDialog;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.install.PackageUninstaller;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.FlyIconHelper;
import com.evledex.ui.widget.ResDetailBottomLayout;
import com.evledex.ui.widget.item.ListProgressBtn;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.RootCheckCallback;
import com.evledex.util.RootInstaller;
import com.evledex.util.StatsReporter;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers with no instance state; the only state they share is the selected package
 * position kept on each resource object.
 */
public final class DownloadActions {

    /**
     * Resolves the latest status of the given resource, adjusts the button's
     * state and attaches the matching click listener.
     *
     * @param res Holds status, download url, filename...
     * @param btn List item's download button
     * @param flyIconView Icon animated when a download starts, may be null
     */
    public static void bindListButton(final ResourceTO res, final ListProgressBtn btn, final ImageView flyIconView) {

        // Reads the package at the position already stored on the resource, before
        // resolveBestStatus recalculates it. A resource with no packages, or whose selected
        // package has neither download url, is shown as UNPUBLISH and disabled, and no listener is
        // attached.
        PackageTO selectedPkg = getSelectedPackage(res);
        if (selectedPkg == null || (TextUtils.isEmpty(selectedPkg.getDownloadUrl()) && TextUtils.isEmpty(selectedPkg.getBaiduDownloadUrl()))) {
            btn.bind(DownloadStatus.UNPUBLISH, res);
            btn.setEnabled(false);
            return;
        }
        // Scans the packages and moves the stored selection to the one with the highest state, so
        // the branches below act on that package.
        final DownloadStatus status = resolveBestStatus(res);
        final int packageCount = (res.getPackages() != null) ? res.getPackages().size() : 0;

        // Multi-package resources that are not yet downloaded or are already installed get the
        // chooser instead of a direct action. Example: two packages with nothing downloaded give
        // UNDOWNLOADED and a count of 2, so this branch runs; with one package, the switch below
        // handles the same status.
        if ((status.getState() <= DownloadStatus.UNDOWNLOADED.getState() //
                || status.getState() == DownloadStatus.INSTALLED.getState()) //
                && 2 <= packageCount) {
            btn.bind(DownloadStatus.UNDOWNLOADED, res);
            btn.setClickAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login is checked at click time, not at bind time, so a user who logs in
                    // later can use the same bound button.
                    if (!AccountSession.isLoggedIn()) {
                        Navigator.openPhoneLoginClearTop(SygApp.getInstance());
                        return;
                    }

                    PackageSelectListener pkgSelectListener = new PackageSelectListener() {
                        @Override
                        public void onPackageSelected(int pkgPosition) {
                            // The chosen index replaces the one resolveBestStatus stored, so the
                            // installed check and startDownload both use the user's choice.
                            res.setSelectPkgPosition(pkgPosition);
                            final String pkgName = getSelectedPackageName(res);

                            // If the chosen package is already on the device, the user is asked
                            // before it is replaced; otherwise the download path starts straight
                            // away.
                            if (PackageUtils.isPackageInstalled(SygApp.getInstance(), pkgName)) {
                                // Deferred download step, run from the dialog's positive button
                                // after the uninstall request has been queued.
                                final ConfirmListener confirmListener = new ConfirmListener() {
                                    @Override
                                    public void onConfirmed() {
                                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                            @Override
                                            public void onRootCheckFinished() {
                                                DownloadIdListener idListener = new DownloadIdListener() {
                                                    @Override
                                                    public void onDownloadIdReady(long downloadId) {
                                                        // Only switches the progress display; unlike the
                                                        // single-package path, the task id is not stored on
                                                        // the resource here.
                                                        btn.applyStatus(DownloadStatus.DOWNLOADING);
                                                    }
                                                };
                                                startDownload(res, idListener);
                                            }
                                        });
                                    }
                                };
                                CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
                                dialog.setTitle(R.string.dialog_title_prompt);
                                dialog.setMessage(R.string.uninstall_confirm_msg);
                                dialog.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SygApp app = SygApp.getInstance();
                                        // The app's own package is never queued for uninstall, but
                                        // the download still proceeds through confirmListener
                                        // either way.
                                        if (!PackageUtils.isSelfPackage(app, pkgName)) {
                                            PackageUninstaller.enqueue(app, pkgName, false);
                                        }
                                        confirmListener.onConfirmed();
                                    }
                                });
                                // A null listener makes the negative button only close the dialog,
                                // so nothing is uninstalled or downloaded.
                                dialog.setNegativeButton(R.string.dialog_button_not, null);
                                dialog.show();
                            } else {
                                RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                    @Override
                                    public void onRootCheckFinished() {
                                        DownloadIdListener idListener = new DownloadIdListener() {
                                            @Override
                                            public void onDownloadIdReady(long downloadId) {
                                                btn.applyStatus(DownloadStatus.DOWNLOADING);
                                            }
                                        };
                                        startDownload(res, idListener);
                                    }
                                });
                            }
                        }
                    };
                    // Mode 0 marks a list-item chooser; the detail page passes 1.
                    showPackageChooser(res, pkgSelectListener, 0);

                }
            });

        } else {

            // Both lookups read the position resolveBestStatus has just stored.
            final PackageTO pkg = getSelectedPackage(res);
            final String pkgName = getSelectedPackageName(res);
            final Long resourceType = res.getResourceType();

            // The button shows the resolved status before the matching listener is attached;
            // statuses without a case keep whatever bind sets up.
            btn.bind(status, res);
            // Cases are ordinals of DownloadStatus
            switch (status.ordinal()) {
                // After the root prompt finishes, the button shows INSTALLING and the cached APK
                // for this package name and version code is passed to removeApkFile, if a package
                // is selected.
                case 12:
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                @Override
                                public void onRootCheckFinished() {
                                    btn.bind(DownloadStatus.INSTALLING, res);
                                    if (pkg != null) {
                                        PackageUtils.removeApkFile(SygApp.getInstance(), pkgName, pkg.getVersionCode());
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 10:
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackageUtils.launchApp(ActivityTracker.getCurrentActivity(), pkgName);
                            // The launch is reported with the resource's app id after the app is
                            // started.
                            StatsReporter.reportEvent100105(res.getAppId());
                        }
                    });
                    break;
                case 6:
                    // Single-package start: after login and the root prompt, startDownload runs
                    // the safety and compatibility dialogs. The returned task id is then saved on
                    // the resource, so later binds can track this download.
                    btn.setClickAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AccountSession.isLoggedIn()) {
                                Navigator.openPhoneLoginClearTop(SygApp.getInstance());
                                return;
                            }
                            RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                @Override
                                public void onRootCheckFinished() {
                                    DownloadIdListener idListener = new DownloadIdListener() {
                                        @Override
                                        public void onDownloadIdReady(long downloadId) {
                                            // The fly animation is optional and is skipped when no
                                            // icon view was passed.
                                            if (flyIconView != null) {
                                                FlyIconHelper flyIconHelper = new FlyIconHelper();
                                                flyIconHelper.startFlyAnimation(SygApp.getInstance(), flyIconView);
                                            }
                                            res.setDownloadId(downloadId);
                                            btn.bind(DownloadStatus.DOWNLOADING, res);
                                        }
                                    };
                                    startDownload(res, idListener);
                                }
                            });
                        }
                    });
                    break;
                case 8:
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AccountSession.isLoggedIn()) {
                                Navigator.openPhoneLoginClearTop(SygApp.getInstance());
                                return;
                            }
                            RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                @Override
                                public void onRootCheckFinished() {
                                    // The cached file is located from the same url, resource type,
                                    // ids and extension used when the package status was resolved,
                                    // and its path is handed to deleteApk; nothing happens when no
                                    // package is selected.
                                    if (pkg != null) {
                                        btn.bind(DownloadStatus.INSTALLING, res);
                                        SygApp app = SygApp.getInstance();
                                        pkg.getPackageName();
                                        File file = StorageUtil.findCachedFile(app, pkg.getDownloadUrl(), resourceType, res.getId(), pkg.getId(), pkg.getExtension());
                                        PackageUtils.deleteApk(SygApp.getInstance(), file.getPath());
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a download request from the selected package and defers queueing it until the safety
     * and compatibility dialogs are passed. It returns without action when the resource is null or
     * its package list is null or empty, and the stored position must index into the list.
     */
    private static void startDownload(final ResourceTO resource, final DownloadIdListener listener) {
        if (resource == null) return;
        List<PackageTO> packages = resource.getPackages();
        if (packages == null || packages.isEmpty()) return;

        final int selectedPkg = resource.getSelectPkgPosition();
        final PackageTO pkg = packages.get(selectedPkg);
        // Falls back to the Baidu url when the main url is empty; the extension likewise falls
        // back to the other extension when the main one is empty.
        final String downloadUrl = TextUtils.isEmpty(pkg.getDownloadUrl())? pkg.getBaiduDownloadUrl() : pkg.getDownloadUrl();
        final String fileExtension = TextUtils.isEmpty(pkg.getExtension())? pkg.getOtherExtension(): pkg.getExtension();
        final Long resourceType = resource.getResourceType();
        ConfirmListener confirmListener = new ConfirmListener() {
            @Override
            public void onConfirmed() {
                // The task manager creates the task from the package's fields; the https and
                // backup urls are passed through unchanged from the package.
                DownloadInfo downloadInfo = DownloadTaskManager.getInstance(SygApp.getInstance())
                        .addDownload(downloadUrl,
                                pkg.getHttpsDownloadUrl(),
                                resourceType,
                                resource.getAppId(),
                                pkg.getId(),
                                resource.getName(),
                                resource.getIconUrl(),
                                pkg.getPackageName(),
                                pkg.getVersionName(),
                                pkg.getVersionCode(),
                                null,
                                fileExtension,
                                pkg.getFileSize(),
                                pkg.getDownloadBackupUrl(),
                                pkg.getHttpsBackupDownloadUrl());
                // The button is updated only when a task was actually created and a listener was
                // given.
                if (listener != null && downloadInfo != null) {
                    listener.onDownloadIdReady(downloadInfo.taskId);
                }
            }
        };

        // Queueing happens inside confirmListener, so the download starts only if the dialog chain
        // reaches it.
        mShowSafeTipsDialog(resource, confirmListener);
    }

    /**
     * Decides which dialogs stand between the user and the download. The safety tip appears only
     * on the four checked vendors, and only while the preference is still true. After it, or
     * without it, a compatibility problem adds the compatibility dialog; otherwise the download is
     * confirmed at once. A VPN hint toast follows each direct confirmation.
     */
    private static void mShowSafeTipsDialog(final ResourceTO resource, final ConfirmListener confirmListener) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(SygApp.getInstance());
        boolean isShowInstallOsTips = preferenceUtil.getBoolean("show_install_os_tips", true);
        if (isShowInstallOsTips && (AppUtils.isHuawei() || AppUtils.isOppo() || AppUtils.isVivo() || AppUtils.isXiaomi())) {
            CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
            dialog.setTitle(R.string.safety_tips);
            dialog.showCheckBox();
            dialog.setHtmlMessage();
            dialog.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button's handler continues the download flow from this
                    // dialog.
                    if (resource.hasCompatibleProblem()) {
                        showCompatibilityDialog(resource, confirmListener);
                    } else {
                        confirmListener.onConfirmed();
                        if (resource.isNeedVPN()) {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.need_vpn_tips);
                        }
                    }
                }
            });
            // The opt-out is saved on any dismissal, however the dialog closes, as long as the box
            // was ticked.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The cast holds because this listener is set on a CustomAlertDialog.
                    if (((CustomAlertDialog)dialog).isCheckBoxChecked()) {
                        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(SygApp.getInstance());
                        preferenceUtil.applyBoolean("show_install_os_tips", false);
                    }
                }
            });
            dialog.show();
        } else {
            // Same continuation as the safety tip's positive button, run directly when the tip is
            // not shown.
            if (resource.hasCompatibleProblem()) {
                showCompatibilityDialog(resource, confirmListener);
            } else {
                confirmListener.onConfirmed();
                if (resource.isNeedVPN()) {
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.need_vpn_tips);
                }
            }
        }
    }

    /**
     * Resolves the latest status of the given resource, adjusts the button's
     * state and attaches the matching click listener.
     *
     * @param res Holds status, download url, filename...
     * @param btn Product detail page's download button
     */
    public static void bindDetailButton(final ResourceDetailTO res, final ResDetailBottomLayout btn) {
        // The count is taken before resolving status. Unlike bindListButton there is no early
        // UNPUBLISH return, so a resource without packages reaches the switch with the UNPUBLISH
        // status.
        int packageCount = (res.getPackages() == null) ? 0 : res.getPackages().size();
        final DownloadStatus status = resolveBestStatus(res);
        // The same two-or-more-packages rule as bindListButton routes the click to the chooser.
        if ((status.getState() <= DownloadStatus.UNDOWNLOADED.getState() //
                || status.getState() == DownloadStatus.INSTALLED.getState()) //
                && 2 <= packageCount) {
            btn.getProgressBtn().bind(DownloadStatus.UNDOWNLOADED, res);
            btn.setDownloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!AccountSession.isLoggedIn()) {
                        Navigator.openPhoneLoginClearTop(SygApp.getInstance());
                        return;
                    }

                    PackageSelectListener pkgSelectListener = new PackageSelectListener() {
                        @Override
                        public void onPackageSelected(int pkgPosition) {
                            res.setSelectPkgPosition(pkgPosition);
                            final String pkgName = getSelectedPackageName(res);

                            if (PackageUtils.isPackageInstalled(SygApp.getInstance(), pkgName)) {
                                final ConfirmListener confirmListener = new ConfirmListener() {
                                    @Override
                                    public void onConfirmed() {
                                        RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                            @Override
                                            public void onRootCheckFinished() {
                                                DownloadIdListener idListener = new DownloadIdListener() {
                                                    @Override
                                                    public void onDownloadIdReady(long downloadId) {
                                                        // The detail page only updates its progress display
                                                        // and does not store the task id on the resource.
                                                        btn.bindProgress(DownloadStatus.DOWNLOADING);
                                                        btn.setDownloadEnabled(true);
                                                    }
                                                };
                                                startDownload(res, idListener);
                                            }
                                        });
                                    }
                                };
                                CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
                                dialog.setTitle(R.string.dialog_title_prompt);
                                dialog.setMessage(R.string.uninstall_confirm_msg);
                                dialog.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SygApp app = SygApp.getInstance();
                                        if (!PackageUtils.isSelfPackage(app, pkgName)) {
                                            PackageUninstaller.enqueue(app, pkgName, false);
                                        }
                                        confirmListener.onConfirmed();
                                    }
                                });
                                dialog.setNegativeButton(R.string.dialog_button_not, null);
                                dialog.show();
                            } else {
                                RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                    @Override
                                    public void onRootCheckFinished() {
                                        DownloadIdListener idListener = new DownloadIdListener() {
                                            @Override
                                            public void onDownloadIdReady(long downloadId) {
                                                btn.bindProgress(DownloadStatus.DOWNLOADING);
                                                btn.setDownloadEnabled(true);                  //控制暂停的可点击事件
                                            }
                                        };
                                        startDownload(res, idListener);
                                    }
                                });
                            }
                        }
                    };
                    // Mode 1 marks the detail page's chooser.
                    showPackageChooser(res, pkgSelectListener, 1);

                }
            });
        } else {
            final PackageTO pkg = getSelectedPackage(res);
            final Long resourceType = res.getResourceType();
            btn.getProgressBtn().bind(status, res);
            // Cases are ordinals of DownloadStatus
            switch (status.ordinal()) {
                // Status ordinal 0 disables the download control, and no listener is attached.
                case 0:
                    btn.setDownloadEnabled(false);
                    break;
                case 6:
                    // Single-package start as in the list item, without the fly animation and
                    // without storing the task id.
                    btn.setDownloadListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!AccountSession.isLoggedIn()) {
                                Navigator.openPhoneLoginClearTop(SygApp.getInstance());
                                return;
                            }

                            RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                @Override
                                public void onRootCheckFinished() {
                                    DownloadIdListener idListener = new DownloadIdListener() {
                                        @Override
                                        public void onDownloadIdReady(long downloadId) {
                                            btn.bindProgress(DownloadStatus.DOWNLOADING);
                                            btn.setDownloadEnabled(true);
                                        }
                                    };
                                    startDownload(res, idListener);
                                }
                            });
                        }
                    });
                    break;
                case 8:
                    // This listener goes on the inner progress button rather than through
                    // setDownloadListener; after the root prompt, the download control is disabled
                    // while installing.
                    btn.getProgressBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RootInstaller.promptQuickInstall(new RootCheckCallback() {
                                @Override
                                public void onRootCheckFinished() {
                                    if (pkg != null) {
                                        btn.bindProgress(DownloadStatus.INSTALLING);
                                        btn.setDownloadEnabled(false);
                                        SygApp app = SygApp.getInstance();
                                        pkg.getPackageName();
                                        File file = StorageUtil.findCachedFile(app, pkg.getDownloadUrl(), resourceType, res.getId(), pkg.getId(), pkg.getExtension());
                                        PackageUtils.deleteApk(SygApp.getInstance().getApplicationContext(), file.getPath());
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 10:
                    btn.getProgressBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name is looked up at click time from the stored position, so a
                            // later change to the selection is used.
                            String pkgName = getSelectedPackageName(res);
                            PackageUtils.launchApp(SygApp.getInstance(), pkgName);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the task id of a newly created download; it is called only when addDownload returns
     * a result.
     */
    static interface DownloadIdListener {
        void onDownloadIdReady(long downloadId);
    }

    /**
     * Receives the index the user picked in the package chooser, which the callers store as the
     * resource's selected position.
     */
    public static interface PackageSelectListener {
        void onPackageSelected(int position);
    }

    /**
     * Continuation that runs once the user has accepted the dialog standing in front of a download
     * step.
     */
    public static interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * Returns null when the resource has no packages; otherwise the stored position must be in
     * range, because List.get throws for an out-of-range index.
     */
    public static String getSelectedPackageName(ResourceTO res) {
        List<PackageTO> pkgs = res.getPackages();
        if (pkgs != null && pkgs.size() > 0) {
            PackageTO pkg = pkgs.get(res.getSelectPkgPosition());
            return pkg.getPackageName();
        }
        return null;
    }

    /**
     * Same lookup as getSelectedPackageName, but returns the whole package object.
     */
    public static PackageTO getSelectedPackage(ResourceTO res) {
        List<PackageTO> pkgs = res.getPackages();
        if (pkgs != null && pkgs.size() > 0) {
            PackageTO pkg = pkgs.get(res.getSelectPkgPosition());
            return pkg;
        }
        return null;
    }

    /**
     * Only packages with a non-empty main download url are checked, so a package that offers only
     * the Baidu url never becomes the selection here. The comparison is strict, so on equal states
     * the earlier package wins. Example: states 3, 5, 5 for packages 0 to 2 select index 1. If
     * none ranks above UNPUBLISH, index 0 is stored and UNPUBLISH is returned.
     */
    private static DownloadStatus resolveBestStatus(ResourceTO res) {
        DownloadStatus ret = DownloadStatus.UNPUBLISH;
        List<PackageTO> pkgs = res.getPackages();
        if (pkgs == null || pkgs.size() <= 0) {
            return ret;
        }

        int selectPkgPosition = 0;
        for (int i = 0; i < pkgs.size(); i++) {
            PackageTO pkg = pkgs.get(i);
            if (TextUtils.isEmpty(pkg.getDownloadUrl())) {
                continue;
            }
            // The resource itself is passed along with the package's identifying fields.
            DownloadStatus curStatus = DownloadStateManager.getResourceStatus(SygApp.getInstance(),
                    pkg.getDownloadUrl(),
                    res.getResourceType(),
                    res.getId(), pkg.getId(),
                    pkg.getPackageName(),
                    pkg.getExtension(),
                    pkg.getVersionCode(),
                    res
            );
            if (curStatus != null && curStatus.getState() > ret.getState()) {
                selectPkgPosition = i;
                ret = curStatus;
            }
        }
        // Writing the index back is a side effect the callers rely on: each later lookup of the
        // selected package reads it.
        res.setSelectPkgPosition(selectPkgPosition);
        return ret;
    }

     /**
      * Last dialog before a download for resources flagged with a compatibility problem. The empty
      * negative handler only closes it; the positive button runs the listener and then shows the
      * VPN hint.
      */
     static void showCompatibilityDialog(final ResourceTO res, final ConfirmListener listener) {
        CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
        dialog.setTitle(R.string.title_hint);
        dialog.setMessage(R.string.compatible_tips);
        dialog.setNegativeButton(R.string.cancel_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmed();
                if (res.isNeedVPN())
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.need_vpn_tips);
            }
        });
        dialog.show();
    }

    /**
     * Shows the dialog that lets the user pick one of the resource's packages.
     */
    private static void showPackageChooser(ResourceTO res, PackageSelectListener listener, int mode) {
        // Nothing is shown when the current activity is not an AppCompatActivity, because the
        // chooser is added through the support fragment manager.
        if (ActivityTracker.getCurrentActivity() instanceof AppCompatActivity) {
            List<String> names = new ArrayList<>();
            for (PackageTO pkg : res.getPackages()) {
                names.add(pkg.getName());
            }
            AppCompatActivity activity = (AppCompatActivity) ActivityTracker.getCurrentActivity();
            // An existing chooser found by tag is reused, so repeated taps do not stack dialogs.
            // Its data and listener are replaced each time, so the latest resource's callback
            // receives the choice.
            PackageChooserDialog chooser = (PackageChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("tag_multiple_download");
            if (chooser == null) {
                chooser = PackageChooserDialog.newInstance();
            }
            chooser.setData(names, mode);
            chooser.setSelectionListener(listener);
            if (!chooser.isAdded()) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(chooser, "tag_multiple_download");
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, where commit would throw.
                transaction.commitAllowingStateLoss();
                return;
            }
            // A chooser that is already added is only shown again, and this is guarded in case its
            // dialog is null.
            if (chooser.getDialog() != null) {
                chooser.getDialog().show();
            }
        }
    }
}
