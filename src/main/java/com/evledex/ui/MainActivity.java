/*
 * Home screen that starts push setup, schedules background work, registers for sticky bus events
 * and requests popup ads when it is created. The new-user ad is requested first while its
 * preference flag is set. An empty answer clears that flag and falls through to the regular popup
 * ad. Both ad paths fill the shared advItem and reuse adDialog. onResume consumes one-shot
 * navigation extras from the launching intent and, on the first resume only, shows any pending
 * upgrade prompt; later upgrade events go through the bus handler. Logged-in users also fetch a
 * share URL that controls the share button.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.igexin.sdk.PushManager;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.d.model.UpgradeAvailableEvent;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.UnreadMessagesEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.ImageItem;
import com.evledex.data.api.to.IndexPopupAdvTO;
import com.evledex.data.api.to.NewUserAdvTO;
import com.evledex.data.api.to.SpreadUrlTO;
import com.evledex.data.api.to.UpgradeTO;
import com.evledex.data.request.TypedRequest;
import com.evledex.db.sqlite.DbOperations;
import com.evledex.fragment.AdDialogFragment;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.util.ActivityTracker;
import com.evledex.util.GameDownloadController;
import com.evledex.util.InstalledAppScanTask;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;
import com.evledex.util.UpgradeChecker;

import java.lang.reflect.Type;

/**
 * 首页
 */
public class MainActivity extends BaseSlidingActivity {
    /**
     * Latest regular popup ad payload, kept as a field because the Glide callback reads it after
     * handlePopupAdv has returned.
     */
    IndexPopupAdvTO popupAdv;

    /**
     * Content of the ad dialog that is pending or shown. The image-loading callbacks only build a
     * dialog while it is null, and each dismiss listener sets it back to null.
     */
    ImageItem advItem;

    /**
     * Reused through the fragment tag "index_adv_dialog" in showAdvDialog, and checked for
     * visibility so a later ad does not replace one already on screen.
     */
    AdDialogFragment adDialog;

    /**
     * Resource id from the launching intent, where zero means none; onResume resets it after use
     * so the detail screen opens once.
     */
    private long resourceId;

    /**
     * Chooses in onResume between starting ResDetailActivity directly and going through Navigator.
     */
    private boolean welfareTag;

    /**
     * Web page to open on resume, used only when resourceId is not positive, and cleared after it
     * is opened.
     */
    private String forwardUrl;

    /**
     * Stays true until the first onResume; the upgrade event handler ignores events before then
     * because onResume checks the sticky event itself.
     */
    private boolean firstResume = true;

    /**
     * Filled by loadSpreadUrl and cleared on logout; share clicks do nothing while it is empty.
     */
    private String spreadUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushManager.getInstance().initialize(SygApp.getInstance());
        SystemUtil.requestMacAddress(SygApp.getInstance());
        //手机重启后进行入库操作
        long lastMountTime = PreferenceUtil.getInstance(getApplicationContext()).getLong(
                "last_mount_time");
        // Wall-clock time minus the stored mount time exceeds the uptime only when the stored time
        // predates the current boot. For example, stored 10 h ago with 2 h of uptime gives 10 h >
        // 2 h, so the import runs after a 3 s delay on a background task.
        if (System.currentTimeMillis() - lastMountTime > SystemClock.elapsedRealtime()) {
            SygApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new BaseAsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // Exceptions are only printed, so a failed import ends the task
                                // quietly.
                                DbOperations.checkFirstMount(SygApp.getMainHandler(),
                                        ActivityTracker.getCurrentActivity(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
            }, 3000);
        }
        //扫描已安装应用
        SygApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The installed-app scan is delayed by one second and runs as its own task.
                new InstalledAppScanTask(SygApp.getInstance()).execute();
            }
        }, 1000 * 1);

        // Sticky registration delivers already-posted sticky events to the onEventMainThread
        // handlers right away. firstResume is still true at this point, so an
        // UpgradeAvailableEvent is left to onResume.
        EventBus.getDefault().registerSticky(this);

        // Badge at tab index 3 reflects the stored new-message flag;
        // onEventMainThread(UnreadMessagesEvent) updates it later.
        if (PreferenceUtil.getInstance(this).getBoolean(
                "has_new_message", false)) {
            tabView.setBadgeVisibility(3, View.VISIBLE);
        } else {
            tabView.setBadgeVisibility(3, View.GONE);
        }
        /*弹窗广告req*/
        if (PreferenceUtil.getInstance(SygApp.getInstance()).getBoolean("key_new_user_adv", true)) {//“新用户广告弹窗”,只有新用户才会出现该广告弹窗
            // The anonymous TypeToken subclass keeps the full generic type, so the response is
            // parsed as DataTO<NewUserAdvTO>.
            Type type = new com.google.gson.reflect.TypeToken<DataTO<NewUserAdvTO>>() {
            }.getType();
            TypedRequest<DataTO<NewUserAdvTO>> request = new com.evledex.data.request.TypedRequest<DataTO<NewUserAdvTO>>(this, ApiUrls.getPushUrl(), null, type);
            request.addListener(new com.evledex.data.request.LoginExpiredListener<DataTO<NewUserAdvTO>>(this) {
                @Override
                public void onResponse(DataTO<NewUserAdvTO> object) {
                    handleNewUserAdv(object);
                }

                @Override
                public void onErrorResponse(VolleyError err) {
                    super.onErrorResponse(err);
                }

                private void handleNewUserAdv(DataTO<NewUserAdvTO> resp) {
                    // The response can arrive after the activity is destroyed, so nothing is shown
                    // then.
                    if (hasDestroyed()) {
                        return;
                    }
                    if (resp == null) {
                        return;
                    }
                    final NewUserAdvTO to = resp.getData();
                    // No data means there is no new-user ad. The flag is cleared for good, and the
                    // regular popup ad is requested instead.
                    if (to == null) {
                        PreferenceUtil.getInstance(SygApp.getInstance()).applyBoolean("key_new_user_adv", false);
                        loadPopupAdv();
                        return;
                    }
                    // The image is loaded as a 330 dp square bitmap.
                    int size = SygApp.dp2px(MainActivity.this, 330);
                    Glide.with(MainActivity.this).load(to.getIndexPictureUrl()).asBitmap().override(size, size)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
                                    // A dialog is built only when no other ad item is pending, so
                                    // two loads finishing close together yield one dialog.
                                    if (advItem == null) {
                                        advItem = new ImageItem();
                                        advItem.title = to.getUrl();
                                        advItem.image = bitmap;
                                        if (adDialog != null && adDialog.isVisible()) {
                                            return;
                                        }
                                        // Dialog type 1 is the new-user ad. The flag is cleared
                                        // only on dismiss, so this ad can appear again on later
                                        // launches until the user dismisses it.
                                        showAdvDialog(1, advItem, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                advItem = null;
                                                //只会出现一次“新用户广告弹窗”
                                                PreferenceUtil.getInstance(SygApp.getInstance()).applyBoolean("key_new_user_adv", false);
                                                ToastHelper.getInstance(MainActivity.this).showToast(R.string.new_user_adv_close_hint);
                                            }
                                        });

                                    }
                                }
                            });
                }
            });
            request.load();
        } else {
            loadPopupAdv();
        }
        // Returns at once when no user is logged in.
        loadSpreadUrl();
        // These extras are only stored here; onResume, which runs after onCreate, acts on them.
        resourceId = getIntent().getLongExtra("resourceId", 0);
        welfareTag = getIntent().getBooleanExtra("welfareTag", false);
        forwardUrl = getIntent().getStringExtra("forwardUrl");
        // The unread state comes from the stored count, e.g. 3 gives true and 0 gives false. This
        // activity is already registered, so its own badge handler also receives the posted event.
        boolean unread = PreferenceUtil.getInstance(SygApp.getInstance()).getInt(
                "message_unread_cnt", 0) > 0;
        UnreadMessagesEvent event = new UnreadMessagesEvent(unread);
        EventBus.getDefault().post(event);
    }

    @Override
    protected final void onShareClicked() {
        if (TextUtils.isEmpty(spreadUrl)) {
            return;
        }
        Navigator.openWeb(this, "", spreadUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive resourceId takes precedence, and forwardUrl is used only when no resource is
        // pending.
        if (0 < resourceId) {
            if (welfareTag) {
                long id = resourceId;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, ResDetailActivity.class);
                if (!(this instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                bundle.putLong("id", id);
                // The same resource type 5 is passed on the Navigator path below.
                bundle.putLong("resource_type", 5L);
                bundle.putInt("position", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                // Both flags are reset so that returning to this activity does not open the target
                // again.
                welfareTag = false;
            } else {
                Navigator.openResourceDetailById(this, 5, resourceId);
            }
            resourceId = 0;
        } else if (!TextUtils.isEmpty(forwardUrl)) {
            Navigator.openWeb(this, "", forwardUrl);
            forwardUrl = null;
        }
        // This runs once. A forced upgrade goes straight to the download controller; otherwise the
        // upgrade dialog is shown.
        if (firstResume) {
            firstResume = false;
            if (EventBus.getDefault().getStickyEvent(UpgradeAvailableEvent.class) != null) {
                UpgradeTO upgradeTO = UpgradeChecker.getInstance().getUpgradeInfo();
                boolean forceUpgrade = upgradeTO != null && upgradeTO.isForceUpgrade();
                if (forceUpgrade) {
                    GameDownloadController.getInstance().show(upgradeTO, UpgradeChecker.getInstance().getPackageInfo());
                } else {
                    UpgradeChecker.getInstance().showUpgradeDialog();
                }
            }
        }
        // This triggers onPrepareOptionsMenu, which returns false, so no options menu is
        // displayed.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }



    @Override
    protected boolean hasGoDownloadingBtn() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops bus handlers from touching views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the regular popup ad from API_BASE plus the POPUP_INDEX path. Each ad id is shown at
     * most once, because the last shown id is stored under "popup_adv_id".
     */
    void loadPopupAdv() {
        Type type = new com.google.gson.reflect.TypeToken<DataTO<IndexPopupAdvTO>>() {
        }.getType();
        TypedRequest<DataTO<IndexPopupAdvTO>> request =
                new com.evledex.data.request.TypedRequest<DataTO<IndexPopupAdvTO>>(this, Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.POPUP_INDEX.toString()).toString(), null, type);
        request.addListener(new com.evledex.data.request.LoginExpiredListener<DataTO<IndexPopupAdvTO>>(this) {
            @Override
            public void onResponse(DataTO<IndexPopupAdvTO> object) {
                handlePopupAdv(object);
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
            }

            private void handlePopupAdv(DataTO<IndexPopupAdvTO> resp) {
                if (hasDestroyed()) {
                    return;
                }
                if (resp == null) {
                    return;
                }
                popupAdv = resp.getData();
                // A dialog already visible, such as the new-user ad, blocks this one.
                if (adDialog != null && adDialog.isVisible()) {
                    return;
                }
                // Example: stored id 7 and response id 7 returns early, while response id 8 goes
                // on to show and store 8.
                if (popupAdv == null || PreferenceUtil.getInstance(SygApp.getInstance()).getInt("popup_adv_id", 0)
                        ==
                        popupAdv.getId()) {
                    /*未更新的广告，或者返回为空的广告，都直接返回*/
                    return;
                }
                /*showType为1时该弹框图片上面无其他文字，否则该弹框图片上面有其他文字*/
                int showType = popupAdv.getShowType() == 1 ? 2 : 3;
                if (showType == 2) {
                    int size = SygApp.dp2px(MainActivity.this, 330);
                    Glide.with(MainActivity.this).load(popupAdv.getPicUrl()).asBitmap().override(size, size)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
                                    if (advItem == null) {
                                        advItem = new ImageItem();
                                        // ImageItem's width and height fields carry the ad's
                                        // urlType and type rather than pixel sizes.
                                        advItem.width = popupAdv.getUrlType();
                                        advItem.title = popupAdv.getUrl();
                                        advItem.image = bitmap;
                                        advItem.height = popupAdv.getType();
                                        // The id is stored before the dialog shows, so the ad
                                        // counts as seen even if it is never dismissed.
                                        PreferenceUtil.getInstance(SygApp.getInstance()).applyInt("popup_adv_id", popupAdv.getId());
                                        showAdvDialog(2, advItem, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                advItem = null;
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // Unlike the image path, this branch overwrites advItem without checking for a
                    // pending item.
                    advItem = new ImageItem();
                    advItem.width = popupAdv.getUrlType();
                    advItem.title = popupAdv.getUrl();
                    advItem.subtitle = popupAdv.getTitle();
                    advItem.url = popupAdv.getText();
                    advItem.height = popupAdv.getType();
                    PreferenceUtil.getInstance(SygApp.getInstance()).applyInt("popup_adv_id", popupAdv.getId());
                    showAdvDialog(3, advItem, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            advItem = null;
                        }
                    });
                }
            }
        });
        request.load();
    }

    /**
     * Looks up an existing fragment by tag before creating one, so a fragment the manager already
     * holds is reused. Listener, type and info are set before the fragment is added. If the
     * fragment is already added, its dialog is shown again instead.
     */
    void showAdvDialog(int dialogType, ImageItem info, DialogInterface.OnDismissListener dismissListener) {
        adDialog = (AdDialogFragment) getSupportFragmentManager().findFragmentByTag("index_adv_dialog");
        if (adDialog == null) {
            adDialog = AdDialogFragment.newInstance();
        }
        adDialog.setOnDismissListener(dismissListener);
        adDialog.setDialogType(dialogType);
        adDialog.setInfo(info);

        if (!adDialog.isAdded()) {
            // No transaction is started once the activity is destroyed.
            if (hasDestroyed()) {
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(adDialog, "index_adv_dialog");
            // Allowing state loss lets the add go through when this runs from a network callback
            // after the activity state has been saved.
            ft.commitAllowingStateLoss();
        } else if (adDialog.getDialog() != null) {
            adDialog.getDialog().show();
        }
    }

    /**
     * Refreshes the share URL after login, then opens a screen for fromWhere 1 (charge guide), 2
     * (download manager) or 3 (message center); any other value only refreshes.
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null) {
            loadSpreadUrl();
            switch (event.fromWhere) {
                case 1:
                    Navigator.openChargeGuild(this, null, 0);
                    break;
                case 2:
                    Navigator.openManage(this);
                    break;
                case 3:
                    Navigator.openMessageCenter(this);
                    break;
            }
        }
    }

    public void onEventMainThread(UnreadMessagesEvent event) {
        if (event != null) {
            tabView.setBadgeVisibility(3, event.hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Logging out drops the share URL and hides the share button until the next login fetch.
     */
    public void onEventMainThread(LogoutEvent event) {
        if (null != event) {
            spreadUrl = null;
            shareButton.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(UpgradeAvailableEvent event) {
        // 在第一次启动activity时不显示升级提示框
        if (firstResume) {
            return;
        }
        if (event != null) {
            UpgradeTO upgradeTO = UpgradeChecker.getInstance().getUpgradeInfo();
            boolean forceUpgrade = upgradeTO != null && upgradeTO.isForceUpgrade();
            if (forceUpgrade) {
                GameDownloadController.getInstance().show(upgradeTO, UpgradeChecker.getInstance().getPackageInfo());
            } else {
                UpgradeChecker.getInstance().showUpgradeDialog();
            }
        }
    }

    /**
     * Only logged-in users fetch a share URL. The share button becomes visible only when a
     * non-empty URL arrives, and it is never hidden here.
     */
    private void loadSpreadUrl() {
        if (!AccountSession.isLoggedIn()) {
            return;
        }
        Type type = new com.google.gson.reflect.TypeToken<DataTO<SpreadUrlTO>>() {
        }.getType();
        TypedRequest<DataTO<SpreadUrlTO>> request =
                new com.evledex.data.request.TypedRequest<DataTO<SpreadUrlTO>>(this, Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SPREAD_URL.toString()).toString(), null, type);
        request.addListener(new com.evledex.data.request.LoginExpiredListener<DataTO<SpreadUrlTO>>(this) {
            @Override
            public void onResponse(DataTO<SpreadUrlTO> object) {
                handleSpreadUrl(object);
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
            }

            private void handleSpreadUrl(DataTO<SpreadUrlTO> resp) {
                if (hasDestroyed()) {
                    return;
                }
                if (resp == null) {
                    return;
                }
                SpreadUrlTO to = resp.getData();
                if (to == null) {
                    return;
                }
                spreadUrl = to.getSpreadUrl();
                if (!TextUtils.isEmpty(spreadUrl)) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
        });
        request.load();
    }

}
