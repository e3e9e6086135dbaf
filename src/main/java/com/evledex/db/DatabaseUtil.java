/*
 * Java front for the native syg_encrypt library, which loads once when the class initializes,
 * before any native method can run. Several native results sit behind synchronized getters that
 * call native code on first use and then return the cached string for the rest of the process.
 * clearUdid checks a list against the current account udid, clears it through native code, then
 * relaunches the app and ends the process.
 */
package com.evledex.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.evledex.accountshare.AccountHelper;

import java.util.List;

public class DatabaseUtil {
    static {
        // If the library cannot load, class initialization fails and every later use of this class
        // throws.
        System.loadLibrary("syg_encrypt");
    }

    public static native String signParam(Context paramContext, String... paramVarArgs);

    public static native String signParam2(Context paramContext, String paramString, int paramInt, String... paramVarArgs);

    public static native void load(String paramString);

    public static native void unload();

    public static native String getDeviceStats(Context paramContext);

    public static native String sdkEncrypt(String paramString);

    public static native String getVersion();

    public static native String getMMCSerial();

    public static native String hashDeviceInfo(Context paramContext);

    public static native String hashDeviceInfoWithImei(Context paramContext, String paramString1, String paramString2);

    public static native String hashDeviceInfoWithAll(Context paramContext, String paramString1, String paramString2, String paramString3);

    public static native String getUdid(Context paramContext, String paramString);

    private static native void clearUdid(Context paramContext, String paramString);

    public static native String encryptBody(String paramString);

    public static native String decryptBody(String paramString);

    public static String signParam(String... paramVarArgs) {
        // Passes a null Context to the native signer.
        return signParam(null, paramVarArgs);
    }

    public static String signParam(Context paramContext, String paramString, int paramInt, String... paramVarArgs) {
        // Only forwards to signParam2, so callers can keep using the signParam name with the extra
        // string and int.
        return signParam2(paramContext, paramString, paramInt, paramVarArgs);
    }

    private static String sinfo = null;

    public static synchronized String getSinfo(Context paramContext) {
        // Only the first successful call reaches native code, and the Context of later calls is
        // ignored. A null native result is not cached, so the next call tries again.
        if (sinfo == null) {
            sinfo = getDeviceStats(paramContext);
        }
        return sinfo;
    }

    private static String soVersion = null;

    public static synchronized String getSoVersion() {
        if (soVersion == null) {
            soVersion = getVersion();
        }
        return soVersion;
    }

    public static synchronized void clearSoVersion() {
        // Only the version cache can be reset; the next getSoVersion call asks the native library
        // again.
        soVersion = null;
    }

    private static String deviceInfo = null;

    public static synchronized String getDeviceInfo(Context paramContext) {
        if (deviceInfo == null) {
            deviceInfo = hashDeviceInfo(paramContext);
        }
        return deviceInfo;
    }

    private static String mmcSerial = null;

    public static synchronized String getMMC() {
        if (mmcSerial == null) {
            mmcSerial = getMMCSerial();
        }
        return mmcSerial;
    }

    private static String deviceInfoImei = null;

    public static synchronized String getDeviceInfoWithImei(Context paramContext, String paramString1, String paramString2) {
        // The arguments matter only on the first call. A later call with different strings still
        // gets the first cached result.
        if (deviceInfoImei == null) {
            deviceInfoImei = hashDeviceInfoWithImei(paramContext, paramString1, paramString2);
        }
        return deviceInfoImei;
    }

    private static String deviceInfoAll = null;

    public static synchronized String getDeviceInfoWithAll(Context paramContext, String paramString1, String paramString2, String paramString3) {
        // Uses the same first-call caching, so arguments passed on later calls have no effect.
        if (deviceInfoAll == null) {
            deviceInfoAll = hashDeviceInfoWithAll(paramContext, paramString1, paramString2, paramString3);
        }
        return deviceInfoAll;
    }

    public static boolean clearUdid(Context paramContext, List<String> paramList) {
        if ((paramList == null) || (paramList.isEmpty())) {
            return false;
        }
        // Nothing is cleared unless the list contains the udid that AccountHelper currently
        // reports for this context.
        if (!paramList.contains(AccountHelper.getUdid(paramContext))) {
            return false;
        }
        // The native clear receives the external storage root path as its string argument.
        String str = Environment.getExternalStorageDirectory().getAbsolutePath();
        clearUdid(paramContext, str);

        // 清除后重启应用
        PackageManager localPackageManager = paramContext.getPackageManager();
        Intent localIntent1 = localPackageManager.getLaunchIntentForPackage(paramContext.getPackageName());
        // A relaunch is scheduled only when the package has a launch intent and the API level is
        // at least 11, where makeRestartActivityTask exists. The process exits below in every
        // case.
        if ((localIntent1 != null) && (Build.VERSION.SDK_INT >= 11)) {
            // makeRestartActivityTask sets the new-task and clear-task flags, so starting it from
            // any Context replaces the app's existing task.
            Intent localIntent2 = Intent.makeRestartActivityTask(localIntent1.getComponent());
            localIntent2.putExtra("fromRestart", true);
            paramContext.startActivity(localIntent2);
        }
        // System.exit does not return normally, so callers never receive the true below.
        System.exit(0);
        return true;
    }
}
