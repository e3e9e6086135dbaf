/*
 * Shares text to QQ or WeChat and copies text to the clipboard, showing a toast when the target
 * app is missing or a copy succeeds. The enum's single INSTANCE caches one ShareDialog.
 * showShareDialog builds the dialog on first use with the given activity; later calls only swap
 * its listener and show it again. After dismissShareDialog drops the reference, the next call
 * builds a fresh dialog.
 */
package com.evledex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evledex.R;
import com.evledex.ui.widget.ShareDialog;

import java.util.List;

/**
 * 分享辅助类
 */
public enum ShareHelper {

    /**
     * The single instance that holds the cached dialog; the share and copy methods are static and
     * don't use it.
     */
    INSTANCE;

    private ShareDialog shareDialog;

    public final void showShareDialog(Activity activity, ShareDialog.ShareListener listener) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
        }
        shareDialog.setListener(listener);
        shareDialog.show();
    }

    public final void dismissShareDialog() {
        // Only forgets the cached dialog; it does not dismiss one that is showing.
        shareDialog = null;
    }

    public static void shareToQq(Activity activity,String content){
        final String PACKAGE_MOBILE_QQ = "com.tencent.mobileqq";
        PackageManager pm = activity.getPackageManager();
        // Both share methods scan the full installed-package list before sending. QQ is matched
        // ignoring case, while WeChat needs an exact match.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        boolean hasQqInstalled = false;

        if(installedPackages != null){
            for(int i=0; i<installedPackages.size(); i++){
                if(installedPackages.get(i).packageName.equalsIgnoreCase(PACKAGE_MOBILE_QQ)) {
                    hasQqInstalled = true;
                    break;
                }
            }
        }

        // When the app is missing, a toast is shown and no intent is sent.
        if(!hasQqInstalled){
            ToastHelper.getInstance(activity).showToast(R.string.install_tips_qq);
            return;
        }

        sendShareIntent(activity, content, PACKAGE_MOBILE_QQ, "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareToWechat(Activity activity,String content){
        final String PACKAGE_MOBILE_WECHAT = "com.tencent.mm";
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        boolean hasWeChatInstalled = false;

        if(installedPackages != null){
            for(int i=0; i< installedPackages.size(); i++){
                if(installedPackages.get(i).packageName.equals(PACKAGE_MOBILE_WECHAT)) {
                    hasWeChatInstalled = true;
                    break;
                }
            }
        }

        if(!hasWeChatInstalled){
            ToastHelper.getInstance(activity).showToast(R.string.install_tips_wx);
            return;
        }

        sendShareIntent(activity, content,PACKAGE_MOBILE_WECHAT,"com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void copyText(Activity activity,String content){
        AppUtils.copyToClipboard(content);
        ToastHelper.getInstance(activity).showToast(R.string.copy_success);
    }

    /**
     * Sends an explicit ACTION_SEND text/plain intent aimed at one named activity in the target
     * package. If that activity doesn't exist, startActivity throws ActivityNotFoundException.
     */
    private static void sendShareIntent(Activity activity,String content,String packageName,String className){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        intent.setClassName(packageName, className);
        activity.startActivity(intent);
    }
}
