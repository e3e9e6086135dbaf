/*
 * Builds and shows the app's alert, loading, unzip-progress and gift dialogs from static methods,
 * most of them attached to the activity ActivityTracker reports as current. Dialogs that must not
 * pile up are kept in static fields, and their show methods check isShowing first, keeping a
 * visible one or replacing a closed one; resetDialogs clears several of these fields during app
 * exit. The two update dialogs publish their percentage TextViews in static fields that
 * updateProgressText later writes to, so a dialog has to be shown before its progress can appear.
 * Exit buttons hand over to AppExitHelper.
 */
package com.evledex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GiftAccountTO;
import com.evledex.data.api.to.InitInfoTO;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.GiftSuccessDialog;
import com.evledex.ui.widget.LoadingDialog;

/**
 * 对话框助手
 */
public final class DialogHelper {

    /**
     * 网络状态对话框
     */
    private static CustomAlertDialog networkDialog;
    /**
     * sdcard状态对话框
     */
    private static CustomAlertDialog sdcardDialog;
    /**
     * 禁止任意键取消的等待对话框
     */
    private static LoadingDialog waitDialog;
    /**
     * 可以取消的等待对话框
     */
    private static LoadingDialog cancelableWaitDialog;

    /**
     *  正在解压缩的对话框
     */
    private static CustomAlertDialog unzipDialog;
    
    /**
     * 解压缩的对话框
     */
    private static CustomAlertDialog silentUnzipDialog;
    
    /**
     * Set by showUpdateDialog each time it inflates its layout and read by updateProgressText when
     * isSilent is false; null until the first such dialog.
     */
    static TextView dialogProgressText;
    /**
     * Same role for showSilentUpdateDialog, used when isSilent is true.
     */
    static TextView backgroundProgressText;
    
    
    /**
     *  领取礼包之后，进行礼包详情展示的对话框
     */
    private static GiftSuccessDialog giftDialog;

    /**
     * 重置各种对话框
     */
    public static void resetDialogs() {
        // Called from exitApp; dropping the references makes the next show call build fresh
        // dialogs instead of testing isShowing on old ones.
        networkDialog = null;
        sdcardDialog = null;
        waitDialog = null;
        unzipDialog = null;
        silentUnzipDialog = null;
    }

    
    /**
     * 显示正在执行操作的等待对话框
     */
    public static void showWaitDialog() {
        // A new dialog is built only when none exists or the previous one has closed, so repeated
        // calls while it is up leave a single dialog.
        if (null == waitDialog || !waitDialog.isShowing()) {
            waitDialog = new LoadingDialog(ActivityTracker.getCurrentActivity());
            waitDialog.setMessage(SygApp.getInstance().getString(R.string.operating_wait));
            // Not cancelable, so back cannot close it; it stays until dismissWaitDialog runs.
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }

    /**
     * 终止正在执行操作的等待对话框
     */
    public static void dismissWaitDialog() {
        // A no-op when nothing was shown or the dialog already closed, thanks to the null and
        // isShowing checks.
        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
    
    /**
     * 显示正在执行操作的等待对话框，可以取消
     */
    public static void showCancelableWaitDialog() {
        // Same reuse rule as the wait dialog, but back can close this one.
        if (null == cancelableWaitDialog || !cancelableWaitDialog.isShowing()) {
            cancelableWaitDialog = new LoadingDialog(ActivityTracker.getCurrentActivity());
            cancelableWaitDialog.setMessage(SygApp.getInstance().getString(R.string.operating_wait));
            cancelableWaitDialog.setCancelable(true);
            cancelableWaitDialog.show();
        }
    }
    

    /**
     * 终止正在执行的可取消的操作的等待对话框
     */
    public static void dismissCancelableWaitDialog() {
        // dismiss is called whenever the field is set, whether or not the dialog is still showing.
        if (null != cancelableWaitDialog) {
            cancelableWaitDialog.dismiss();
        }
    }

    /**
     * 显示网络设置的对话框
     */
    public static void showNoNetworkDialog(Activity act) {
        // A null activity or an already visible network dialog makes the call return without
        // effect, so at most one shows at a time.
        if (act == null) {
            return;
        }
        if (null != networkDialog && networkDialog.isShowing()) {
            return;
        }
        networkDialog = new CustomAlertDialog(act);
        // Recording the owner lets dismissNoNetworkDialog close the dialog only for the activity
        // that opened it.
        networkDialog.setOwnerActivity(act);
        networkDialog.setTitle(R.string.dialog_no_network_title);
        networkDialog.setMessage(R.string.dialog_no_network_message);
        // The positive button only dismisses; the negative one starts the exit flow with the
        // application context, which stays valid after this activity ends.
        networkDialog.setPositiveButton(R.string.dialog_no_network_ok, new DismissClickListener());
        networkDialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            /**
             * 退出应用
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //二次确认提示框
                AppExitHelper.showDownloadPromptOrExit(SygApp.getInstance().getApplicationContext());
            }
        });
        // FLAG_ACTIVITY_NEW_TASK is required because the settings screen is started from the
        // application context rather than from an activity.
        networkDialog.setNeutralButton(new DialogInterface.OnClickListener() {

            /**
             * 进入系统设置界面
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SygApp.getInstance().startActivity(intent);
            }
        });
        networkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            /**
             * 取消对话框，同时取消dialog
             */
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        networkDialog.show();
    }
    
    public static void dismissNoNetworkDialog(Activity actInStack) {
        if (actInStack == null) {
            return;
        }
        // Dismisses only when the caller owns the dialog and is not finishing; a dialog opened by
        // another activity stays up.
        if (!actInStack.isFinishing() && networkDialog != null
                && actInStack.equals(networkDialog.getOwnerActivity())) {
            networkDialog.dismiss();
        }

    }
    
    
    /**
     * 解压包显示在后台进行的更新提示
     */
    public static Dialog showUpdateDialog(Context context, final String tilte, final String msg, final DialogInterface.OnClickListener listener) {
        final LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with a null parent; the progress TextView is stored so updateProgressText can
        // write percentages into this dialog.
        View view = mInflater.inflate(R.layout.dialog_updata, null);
        dialogProgressText = (TextView) view.findViewById(R.id.updatacnt);
        TextView txt = (TextView) view.findViewById(R.id.zip_dialog_text);
        LinearLayout advert = (LinearLayout) view.findViewById(R.id.dcn_upzip_advert_layout);
        // The advert section of the shared layout is hidden here; the silent variant leaves it as
        // the layout defines it.
        advert.setVisibility(View.GONE);
        txt.setText(msg);
        txt.setTextColor(view.getContext().getResources().getColor(R.color.dialog_content_color));
        Activity activity = null;
        if (SygApp.getInstance() != null)
            activity = ActivityTracker.getCurrentActivity();
        // With no current activity the dialog is built on the given context and given a system
        // alert window type, since an ordinary dialog needs an activity window to attach to.
        if(activity == null){
            unzipDialog = new CustomAlertDialog(context);
            unzipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }else{
            unzipDialog = new CustomAlertDialog(activity);
        }

        unzipDialog.setTitle(tilte);
        unzipDialog.setContentView(view);
        // Back and outside touches cannot close it; the negative button runs the caller's listener
        // and the positive one only dismisses.
        unzipDialog.setCancelable(false);
        unzipDialog.setNegativeButton(R.string.cancel, listener);
        unzipDialog.setPositiveButton(R.string.unzip_in_background, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        unzipDialog.setCanceledOnTouchOutside(false);
        unzipDialog.show();
        // Returned so the caller can close it later; the static field is replaced on each call, so
        // only the latest dialog is tracked.
        return unzipDialog;
    }
    
    
    /**
     * 显示在后台进行的解压包提示
     */
    public static Dialog showSilentUpdateDialog(Context context,final String tilte,final String msg) {
  
        final LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_updata, null);
        // Overwrites the previous silent progress TextView, so updates go to the newest silent
        // dialog.
        backgroundProgressText = (TextView) view.findViewById(R.id.updatacnt);
        TextView txt = (TextView) view.findViewById(R.id.zip_dialog_text);
        txt.setText(msg);
        txt.setTextColor(view.getContext().getResources().getColor(R.color.dialog_content_color));
        Activity activity = null;
        if (SygApp.getInstance() != null)
            activity = ActivityTracker.getCurrentActivity();
        if(activity == null){
            silentUnzipDialog = new CustomAlertDialog(context);
            silentUnzipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }else{
            silentUnzipDialog = new CustomAlertDialog(activity);
        }
        silentUnzipDialog.setTitle(tilte);
        silentUnzipDialog.setContentView(view);
        silentUnzipDialog.setCancelable(false);
        // The cancel button gets no listener here and back and outside touches are disabled; the
        // returned dialog lets the caller close it.
        silentUnzipDialog.setNegativeButton(R.string.cancel, null);
        silentUnzipDialog.setCanceledOnTouchOutside(false);
        silentUnzipDialog.show();
        return silentUnzipDialog;
    }
   
    /**
     * Writes progress as a percentage, e.g. 42 becomes "42%", into the silent or foreground
     * dialog's TextView; nothing happens if that dialog has not been created yet.
     */
    public static void updateProgressText(int progress, boolean isSilent) {
        if (isSilent) {
            if (backgroundProgressText != null) {
                backgroundProgressText.setText(String.format("%d%%", progress));
            }
        } else {
            if (dialogProgressText != null) {
                dialogProgressText.setText(String.format("%d%%", progress));
            }
        }
    }

    /**
     * gprs下载提示
     */
    public static void showGprsDownloadDialog(final DialogInterface.OnClickListener confirmListener) {
        CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
        dialog.setTitle(R.string.gprs_download_title);
        dialog.setMessage(R.string.gprs_message_1);
        // Only the confirm button forwards to confirmListener with the same dialog and button id;
        // a null listener is tolerated.
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, which);
                }
            }
        });
        // Cancel and back both run empty handlers, so the caller receives no callback for a
        // refusal.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    // -----------------------------------------
    // 无SDcard对话框
    // -----------------------------------------

    /**
     * 显示无sdcard的对话框
     */
    public static void showNoSdcardDialog(Activity act) {
        // Same single-instance rule as the network dialog.
        if (act == null) {
            return;
        }
        if (null != sdcardDialog && sdcardDialog.isShowing()) {
            return;
        }
        sdcardDialog = new CustomAlertDialog(act);
        sdcardDialog.setMessage(R.string.no_sdcard_message);
        // Not cancelable: the exit button is the only action offered, and dismissNoSdcardDialog is
        // the other way to close it.
        sdcardDialog.setCancelable(false);
        sdcardDialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            /**
             * 退出应用
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //二次下载提醒
                AppExitHelper.showDownloadPromptOrExit(SygApp.getInstance().getApplicationContext());
            }
        });
        sdcardDialog.show();
    }

    /**
     * 消除无sdcard的对话框
     */
    public static void dismissNoSdcardDialog() {
        if (null != sdcardDialog && sdcardDialog.isShowing()) {
            sdcardDialog.dismiss();
        }
    }
    
    public static void showGiftSuccessDialog(GiftAccountTO gift, final long resourceId) {
        // A null gift returns before anything is written or shown.
        if (gift == null) {
            return;
        }
        // The preference flag is set to true before the dialog appears, for every non-null gift.
        PreferenceUtil.getInstance(SygApp.getInstance().getApplicationContext())
                .applyBoolean("KEY_STORAGEBOX_SERVER", true);
        // An older gift dialog still showing is dismissed so only the latest stays on screen.
        if (null != giftDialog && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }

        giftDialog = new GiftSuccessDialog(ActivityTracker.getCurrentActivity());
        giftDialog.setTitle(R.string.gift_grab_success);
        // One listener serves both buttons: it always dismisses, and only the positive button
        // opens the resource detail for resourceId, with 5L as the second argument.
        DialogInterface.OnClickListener clc = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Navigator.openResourceDetailById(ActivityTracker.getCurrentActivity(), 5L,
                    resourceId);
                }
            }
        };
        giftDialog.setNegativeButton(R.string.close, clc);
        giftDialog.setPositiveButton(R.string.game_detail, clc);
        if (!giftDialog.isShowing()) {
            giftDialog.setGiftAccount(gift);
            giftDialog.show();
        }
    }

    public static void showGiftConditionDialog(int message) {
        // message is a string resource id handed to setMessage.
        CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
        dialog.setTitle(R.string.gift_get_condition_desc_2);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.enableAutoDismiss();
        // The bind-phone button opens that screen without dismissing the dialog here; the negative
        // button dismisses.
        dialog.setPositiveButton(R.string.task_bindphone, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Navigator.openBindPhone(ActivityTracker.getCurrentActivity());
            }
        });
        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showUpgradeDialog(final DataTO<InitInfoTO> dataTO) {
        // dataTO and its data must be non-null, since both are dereferenced without checks.
        final Activity activity = ActivityTracker.getCurrentActivity();
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(R.string.dialog_title_prompt);
        dialog.setMessage(dataTO.getMsg());
        dialog.setNegativeButton(R.string.quit_app, new DialogInterface.OnClickListener() {
            /**
             * 退出应用
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //二次确认提示框
                AppExitHelper.showDownloadPromptOrExit(SygApp.getInstance().getApplicationContext());
            }
        });
        // The update button is added only when an upgrade version exists and status equals 2;
        // otherwise the non-cancelable dialog offers only the quit button.
        if (dataTO.getData().getUpgradVersion() != null
                && dataTO.getData().getStatus() == 2) {
            dialog.setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpgradeChecker.getInstance().handleVersionInfo(dataTO.getData().getUpgradVersion());
                    dialog.dismiss();
                }
            });
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showChargeCancelDialog(DialogInterface.OnClickListener negativeListener) {
        Activity currActivity = ActivityTracker.getCurrentActivity();
        // Without a current activity nothing is shown and negativeListener is never called.
        if (currActivity == null) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(currActivity);
        dialog.setTitle(R.string.dialog_title_prompt);
        dialog.setMessage(R.string.charge_cancel_prompt);
        // The exit-labelled button runs the caller's listener, while the cancel-labelled positive
        // button only dismisses.
        dialog.setNegativeButton(R.string.exit, negativeListener);
        dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showPromptDialog(final Context context, String prompt) {
        // Uses the given context instead of the tracked activity, so the caller decides where it
        // appears.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(R.string.dialog_title_prompt);
        dialog.setMessage(prompt);
        dialog.setPositiveButton(context.getResources().getString(R.string.dialog_button_ok), null);
        // Opens the FAQ with the same context, then dismisses.
        dialog.setNegativeButton(context.getString(R.string.show_reason), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Navigator.openFaq(context);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
