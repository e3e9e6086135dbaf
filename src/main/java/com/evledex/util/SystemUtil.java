/*
 * Holds static helpers for formatting byte counts, reading screen metrics, hiding the keyboard and
 * mapping server categories, plus two flows that keep state. requestMacAddress and wifiReceiver
 * share static flags: the MAC is read once wifi comes up, and wifi is switched back off
 * afterwards. checkLoginToken keeps credentials in static fields and tries one silent login. If
 * that fails, it falls back to a single prompt dialog guarded by dialogShowing.
 */
package com.evledex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.accountshare.UserTO;
import com.evledex.data.enums.GameCategory;
import com.evledex.data.request.ResponseListener;
import com.evledex.ui.widget.CustomAlertDialog;

import java.text.NumberFormat;

public final class SystemUtil {
    /**
     * Package-visible flag, set right after the token dialog is shown and cleared on its cancel or
     * dismiss, so repeated checks never stack a second dialog.
     */
    static boolean dialogShowing;
    
    /**
     * These are copied from the current user on each check. They are left as they were when there
     * is no user, but that case shows the dialog anyway.
     */
    private static String userName = "";
    private static String password = "";
    private static String encryptedToken = "";
    /**
     * Guards registration so the receiver is added once and removed once; Android throws when a
     * receiver that is not registered is unregistered.
     */
    private static boolean receiverRegistered;
    /**
     * True only while wifi is on because requestMacAddress switched it on, so the receiver never
     * turns off wifi the user had enabled.
     */
    private static boolean wifiTurnedOn;
    
    /**
     * Runs on every wifi state change until a non-empty MAC is read. It then saves the MAC, turns
     * wifi off only if requestMacAddress turned it on, and unregisters itself.
     */
    private static BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String macAddress = info.getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                AppUtils.saveMacAddress(context, macAddress);
                if (wifiTurnedOn) {
                    wifi.setWifiEnabled(false);
                    wifiTurnedOn = false;
                }
                if (receiverRegistered) {
                    context.unregisterReceiver(wifiReceiver);
                    receiverRegistered = false;
                }
            }
        }
    };

    /**
     * The thresholds are decimal but the division is binary. 999 gives "999B/s"; 1,000 gives
     * 1000/1024 ≈ 0.98, shown as "1K/s"; 1,023,999 gives 999.999, which rounds to "1,000K/s".
     * NumberFormat follows the default locale, so the separators vary.
     */
    public static String formatSpeed(float speedByte) {
        StringBuilder sb = new StringBuilder();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        if (speedByte >= 1024 * 1000) {
            sb.append(numberFormat.format(speedByte / 1024 / 1024));
            sb.append("M/s");
        } else if (speedByte >= 1000) {
            sb.append(numberFormat.format(speedByte / 1024));
            sb.append("K/s");
        } else {
            sb.append(numberFormat.format(speedByte));
            sb.append("B/s");
        }
        return sb.toString();
    }

    /**
     * 格式化byte为文件大小，换算应近似
     * 
     * @param sizeByte 字节大小
     * @return String
     */
    public static String formatSize(Long sizeByte) {
        if (sizeByte == null) {
            sizeByte = 0L;
        }
        StringBuilder sb = new StringBuilder();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        // Strict comparisons put exactly 1,024,000 bytes in the K branch as "1,000.00K". 1,536,000
        // bytes gives 1,536,000 / 1,048,576 ≈ 1.4648, shown as "1.46M".
        if (sizeByte > 1024L * 1024 * 1000) {
            sb.append(numberFormat.format(sizeByte / 1024f / 1024 / 1024));
            sb.append("G");
        } else if (sizeByte > 1024 * 1000L) {
            sb.append(numberFormat.format(sizeByte / 1024f / 1024));
            sb.append("M");
        } else {
            sb.append(numberFormat.format(sizeByte / 1024f));
            sb.append("K");
        }
        return sb.toString();
    }

    /**
     * 格式化为最多保留一位小数的字符串
     * @param len 字节大小
     * @return String
     */
    public static String formatSizeWhole(Long len) {
        if (len == null) {
            len = 0L;
        }
        StringBuilder sb = new StringBuilder();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(0);
        // Same thresholds as formatSize, but with zero or one decimal: 1,536,000 bytes gives
        // "1.5M" and 2,048 bytes gives "2K".
        if (len > 1024L * 1024 * 1000) {
            sb.append(numberFormat.format(len / 1024f / 1024 / 1024));
            sb.append("G");
        } else if (len > 1024 * 1000L) {
            sb.append(numberFormat.format(len / 1024f / 1024));
            sb.append("M");
        } else {
            sb.append(numberFormat.format(len / 1024f));
            sb.append("K");
        }
        return sb.toString();
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) SygApp
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null or detached view has no window token, and then nothing happens. HIDE_NOT_ALWAYS
        // leaves on screen a keyboard that was shown with SHOW_FORCED.
        if (imm != null && imm.isActive() && v != null
                && v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Returns the cached MAC straight away, even when it is empty. In that case wifiReceiver
     * stores the real MAC later, so a later call can return it.
     */
    public static String requestMacAddress(Context context) {
        String macAddress = AppUtils.getMacAddress(context);
        // 没有缓存的MAC地址时，打开Wifi并等待状态变化广播来读取
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                context.registerReceiver(wifiReceiver, filter);
                receiverRegistered = true;
            }
            // Recorded before enabling, so the receiver switches off only wifi that was off at
            // this point.
            if (!wifi.isWifiEnabled()) {
                wifiTurnedOn = true;
            }
            wifi.setWifiEnabled(true);// 启动Wifi
        }
        return macAddress;

    }

    /**
     * 映射游戏分类，
     * 从服务端实体到本地硬编码
     * @param serverCategory 游戏服务端分类
     * @return 游戏本地分类
     */
    public static int mapCategory(int serverCategory) {
        // Unknown codes, including 0 and negatives, fall back to WEAPON, the same result as code
        // 4.
        switch (serverCategory) {
        case 1:
            return GameCategory.ARPG;
        case 2:
            return GameCategory.CLASSIC;
        case 3:
            return GameCategory.MAZE;
        case 4:
            return GameCategory.WEAPON;
        case 5:
            return GameCategory.CASUAL;
        case 6:
            return GameCategory.ESPORTS;
        case 7:
            return GameCategory.STRATEGY;
        case 8:
            return GameCategory.SIMULATION;
        case 9:
            return GameCategory.MMO;
        case 10:
            return GameCategory.COMPETITIVE;
        default:
            return GameCategory.WEAPON;
        }
    }

    /**
     * 打开登陆页面，并返回结果
     * @param activity Activity
     * @param requestCode int
     */
    public static void openPhoneLoginForResult(Activity activity,
            int requestCode) {
        Navigator.openPhoneLoginForResult(activity, requestCode);
    }

    /**
     * 获取Status Bar高度
     * @param context Context
     * @return int
     */
    public static int getStatusBarHeight(Context context) {
        // A zero height is stored but fails the > 0 test, so when the resource is missing it is
        // looked up again on every call.
        if (SygApp.reserved > 0) {
            return SygApp.reserved;
        }
        int height = 0;
        // getIdentifier returns 0 when the platform defines no such dimension, which leaves height
        // at 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        SygApp.reserved = height;
        return height;
    }

    /**
     * 转换像素
     * @param dpValue float
     * @param context Context
     * @return int
     */
    public static int dpToPx(float dpValue, Context context) {
        // scaledDensity includes the user's font scale, so the result follows that setting. Adding
        // 0.5 before truncating rounds to nearest: 10 at scale 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 判断是否不低于5.0
     * @return boolean
     */
    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void checkLoginToken(final Activity activity) {
        // Public entry with relogin true, so stored credentials get one silent login attempt
        // before any dialog.
        checkLoginToken(activity, true);
    }

    /**
     * On a non-200 result or a network error, the login callback calls this again with relogin
     * false. That call goes straight to the dialog, so there is at most one retry.
     */
    private static void checkLoginToken(final Activity activity, boolean relogin) {
        UserTO userTO = AccountSession.getUser();
        if (userTO != null) {
            userName = userTO.getUserName();
            password = userTO.getPassword();
            encryptedToken = userTO.getEncryptedStr();
        }
        // The dialog is shown when there is no user, when either the name or the token is empty,
        // or when logging in again with them failed. A null activity skips it silently.
        if (userTO == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(encryptedToken)
                || !relogin) {
            if (activity == null) {
                return;
            }
            if (dialogShowing) {
                return;
            }
            final CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setTitle(R.string.token_error_title);
            dialog.setMessage(R.string.token_error_content);

            dialog.setPositiveButton(R.string.login,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface,
                                int which) {
                            // Opens login with request code 0, unlike the 100 used by startLogin,
                            // so the activity's onActivityResult can tell the two apart.
                            Navigator.openPhoneLoginForResult(activity, 0);
                        }
                    });
            dialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface,
                                int which) {
                            // cancel fires the cancel listener and then dismisses, so both
                            // listeners reset dialogShowing.
                            dialog.cancel();
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
            dialog.show();
            dialogShowing = true;
        } else if (userTO != null) {
            // Both are stored: log in again silently with them, as the start does.
            final AccountLoginHelper helper = new AccountLoginHelper(SygApp.getInstance());
            // Only the name and the encrypted token are sent; the stored password is not passed.
            helper.loginWithCredentials(userName, null, encryptedToken, null, null,
                    new ResponseListener<UserTO>() {
                        @Override
                        public void onResponse(UserTO response) {
                            // A null response or any error code other than 200 counts as failure.
                            // On success the new user replaces the session and the client id is
                            // reported.
                            if (response != null && response.getErrorCode() == 200) {
                                AccountSession.setUser(response);
                                helper.reportClientId();
                            } else {
                                checkLoginToken(activity, false);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            checkLoginToken(activity, false);
                        }
                    });
        }
    }

    /**
     * Uses request code 100, which the caller's onActivityResult has to match.
     */
    public static void startLogin(Activity activity) {
        int requestCode = 100;
        Navigator
                .openPhoneLoginForResult(activity, requestCode);
    }
}
