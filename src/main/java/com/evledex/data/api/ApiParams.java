/*
 * Builds the common parameters and signatures sent with each API call from device, app and account
 * values gathered once in a singleton. A static block scans ApiConfig's annotated fields so
 * getRequiredParams can map a full request URL back to its endpoint's required parameter names.
 * buildRequestParams merges getCommonParams with a timestamp and an MD5 sign over path, cipher key
 * and timestamp. It also adds a par_sig computed by DatabaseUtil.signParam over a fixed-order
 * value array. The Volley queue held here is set only from ApiConfig's constructor.
 */
package com.evledex.data.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.evledex.account.AccountSession;
import com.evledex.accountshare.core.Md5Util;
import com.evledex.common.AppInfo;
import com.evledex.db.DatabaseUtil;
import com.evledex.util.AppUtils;
import com.evledex.util.Cipher;
import com.evledex.util.EmulatorChecker;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StorageUtil;
import com.evledex.util.XposedDetector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ApiParams {
    private static ApiParams instance;
    /**
     * Fallback for getRequiredParams when an exact lookup misses. Keys are endpoint paths, and
     * values are patterns tested with find(), so a partial match counts.
     */
    private static Map<String, Pattern> pathPatterns = new HashMap<>();
    private static Map<String, String[]> annotationParams;

    static {
        // get(null) works here because the annotated fields are static. Uri and String fields are
        // both keyed by toString, and empty strings are skipped. When two fields share a key, the
        // last put wins, in getDeclaredFields order, which Java leaves unspecified. An
        // IllegalAccessException leaves the string null, so that field is skipped.
        Field[] declaredFields = ApiConfig.class.getDeclaredFields();
        annotationParams = new HashMap<>();
        for (Field declaredField : declaredFields) {
            if (declaredField.isAnnotationPresent(RequiredParams.class)) {
                RequiredParams annotation = declaredField.getAnnotation(RequiredParams.class);
                String string = null;
                Class<?> type = declaredField.getType();
                if (type == Uri.class) {
                    try {
                        Uri uri = (Uri) declaredField.get(null);
                        string = uri.toString();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else if (type == String.class) {
                    try {
                        string = declaredField.get(null).toString();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(string)) {
                    annotationParams.put(string, annotation.names());
                }
            }
        }
    }

    /**
     * Sent as pf and also placed at index 1 of baseParams, so both must agree.
     */
    private String platformType = "1";
    private Context context;
    /**
     * Comes from Cipher.vf and is mixed into each sign value. It stays null when the constructor
     * gets a null Context.
     */
    private String cipherKey;
    private String cacheDirPath;
    private int versionCode;
    private String versionName;
    private String guildId;
    private String screenSize;
    private String soVersion;
    private String deviceInfo;
    private String sinfo;
    private String udid;
    private String pushCid;
    private String channel;
    private int emulator;
    private String language;
    private String locale;
    private int xposed;
    private RequestQueue volleyQueue;
    /**
     * Twelve values in a fixed order; index 5 is pushCid. signParam receives them by position, so
     * reordering them changes every par_sig.
     */
    private String[] baseParams;

    private ApiParams(Context context) {
        this.context = context;
        if (context != null) {
            cipherKey = Cipher.vf(context);
        }
        File rootDir = StorageUtil.getRootDir(this.context);
        cacheDirPath = rootDir.getAbsolutePath();

        try {
            PackageManager packageManager = this.context.getPackageManager();
            // Reading our own package should always succeed, so a miss is turned into an unchecked
            // RuntimeException rather than leaving the version fields unset.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException("Can't find our own package", exception);
        }

        guildId = AppUtils.getChannelCode(this.context);
        screenSize = getScreenSize(this.context);
        soVersion = DatabaseUtil.getSoVersion();
        deviceInfo = DatabaseUtil.getDeviceInfo(this.context);
        sinfo = DatabaseUtil.getSinfo(this.context);
        udid = DatabaseUtil.getUdid(this.context, this.cacheDirPath);
        // Often empty at first launch. buildRequestParams refills baseParams[5] later, and
        // getCommonParams rereads this preference on every call.
        pushCid = PreferenceUtil.getInstance(this.context).getString("KEY_PUSH_CID", "");
        emulator = EmulatorChecker.isEmulator(this.context) ? 1 : 0;
        language = Locale.getDefault().getLanguage();
        locale = Locale.getDefault().toString();
        xposed = XposedDetector.isHookDetected(this.context) ? 1 : 0;

        // Only this signed copy is shortened; getCommonParams still sends the full sinfo.
        String sinfoShort = 100 < sinfo.length() ? sinfo.substring(0, 100) : sinfo;// sinfo超过100位则取前100位
        baseParams = new String[]{
                screenSize,
                platformType,
                versionName,
                versionCode + "",
                guildId,
                pushCid,
                "8412",
                soVersion,
                deviceInfo,
                udid,
                emulator + "",
                sinfoShort
        };
        // Uses the IMEI, and falls back to the device id when that is empty.
        channel = AppUtils.getImei(this.context);
        if (TextUtils.isEmpty(channel)) {
            channel = AppUtils.getDeviceId(this.context);
        }
    }

    public static synchronized ApiParams getInstance(Context context) {
        if (instance == null) {
            instance = new ApiParams(context);
            return instance;
        }
        return instance;
    }

    /**
     * Returns width by height in pixels, for example "1080x2340". On the reflection branch a
     * failed call leaves the Point at its default 0, giving "0x0".
     */
    private static String getScreenSize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the whole display without subtracting system decorations. Older
        // versions fall back to the hidden raw-size getters or to getSize.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealSize(point);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                point.x = (Integer) getRawWidth.invoke(defaultDisplay);
                point.y = (Integer) getRawHeight.invoke(defaultDisplay);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                //nop
            }
        } else {
            defaultDisplay.getSize(point);
        }
        return point.x + "x" + point.y;
    }

    /**
     * strArr holds extra values that are appended to the signed array after the account fields.
     * The returned map also carries a User-Agent entry besides the query parameters.
     */
    public final Map<String, String> buildRequestParams(String path, String... strArr) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("User-Agent", AppInfo.USER_AGENT);
        Map<String, String> commonParams = getCommonParams();
        // The same millisecond value goes into stamp and into sign, so the receiver can recompute
        // the sign from stamp.
        long currentTimeMillis = System.currentTimeMillis();
        commonParams.put("stamp", String.valueOf(currentTimeMillis));
        String sign = "";
        // Example: for a URL whose path is /enc/user/orders and stamp 1000, sign is
        // md5Hex("/enc/user/orders" + cipherKey + "1000"). An empty path leaves sign as "".
        if (!TextUtils.isEmpty(path)) {
            Uri pathUri = Uri.parse(path);
            sign = pathUri.getPath() + cipherKey + currentTimeMillis;
            sign = Md5Util.md5Hex(sign, false);
        }
        commonParams.put("sign", sign);
        // Fills in a push id that was still empty when the constructor ran. This writes to the
        // shared baseParams, so later calls reuse it.
        if (TextUtils.isEmpty(baseParams[5])) {
            baseParams[5] = TextUtils.isEmpty(pushCid) ? PreferenceUtil.getInstance(context).getString("KEY_PUSH_CID", "") : pushCid;
        }
        // Three extra slots give 15 entries: [0] is the URL path, [1..12] are baseParams, [13] is
        // the mid and [14] is the token.
        String[] baseParams2 = new String[baseParams.length + 3];
        System.arraycopy(baseParams, 0, baseParams2, 1, baseParams.length);
        baseParams2[0] = Uri.parse(path).getPath();
        baseParams2[baseParams2.length - 2] = AccountSession.getMidString();
        baseParams2[baseParams2.length - 1] = AccountSession.getToken();
        // Extras go after the token. For example, two extras make a 17-entry array.
        if (strArr != null && strArr.length > 0) {
            String[] baseParams3 = new String[baseParams2.length + strArr.length];
            System.arraycopy(baseParams2, 0, baseParams3, 0, baseParams2.length);
            System.arraycopy(strArr, 0, baseParams3, baseParams2.length, strArr.length);
            baseParams2 = baseParams3;
        }
        // Each entry, including the path and token, is cut to its first 100 characters before
        // signing.
        for (int i = 0; i < baseParams2.length; i++) {
            if (baseParams2[i].length() > 100) {
                baseParams2[i] = baseParams2[i].substring(0, 100);
            }
        }
        String signParam = DatabaseUtil.signParam(context, cacheDirPath, 10, baseParams2);
        commonParams.put("par_sig", signParam);
        hashMap.putAll(commonParams);
        // The statistics log is attached only for URLs built on API_BASE, and only when the flush
        // returns something non-empty.
        if (path != null && path.startsWith(ApiConfig.API_BASE.toString())) {
            String flushStatisticLog = StorageUtil.flushStatisticLog(context);
            if (!TextUtils.isEmpty(flushStatisticLog)) {
                hashMap.put("user_statistics", flushStatisticLog);
            }
        }
        return hashMap;
    }

    /**
     * Example: for a URL whose path is /enc/search/auto, the leading slash and the first enc/ are
     * dropped, and "search/auto" returns {"key"}. Returns null when the table is empty, the input
     * is empty, or no enc/ segment leads the path.
     */
    public static String[] getRequiredParams(String uriPath) {
        if (ApiParams.annotationParams == null || ApiParams.annotationParams.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(uriPath)) {
            return null;
        }
        Uri uri = Uri.parse(uriPath);
        String path = uri.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!path.startsWith("enc/")) {
            return null;
        }
        // replaceFirst takes a regex, but "enc/" has no special characters, so only the leading
        // segment is removed.
        path = path.replaceFirst("enc/", "");
        String[] strArr = ApiParams.annotationParams.get(path);
        // On a miss, the first pattern that matches replaces the path with its key, and the table
        // is read again. HashMap iteration order is unspecified, so when patterns overlap, which
        // key wins is not fixed. When none match, the second lookup repeats the first and still
        // returns null.
        if (strArr == null || strArr.length == 0) {
            if (!TextUtils.isEmpty(path)) {
                for (Map.Entry<String, Pattern> next : ApiParams.pathPatterns.entrySet()) {
                    if (next.getValue().matcher(path).find()) {
                        path = next.getKey();
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(path)) {
                strArr = ApiParams.annotationParams.get(path);
            }
        }
        return strArr;
    }

    /**
     * Builds a new map on each call so buildRequestParams can add stamp, sign and par_sig to it.
     * mid, accessToken and pushcid are read fresh each time, so login changes appear without
     * rebuilding the singleton.
     */
    public final Map<String, String> getCommonParams() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("ss", screenSize);
        hashMap.put("pf", platformType);
        hashMap.put("version", versionName);
        hashMap.put("versionCode", versionCode + "");
        hashMap.put("guildId", guildId);
        hashMap.put("pushcid", PreferenceUtil.getInstance(context).getString("KEY_PUSH_CID", ""));
        hashMap.put("appid", "8412");
        hashMap.put("sov", soVersion);
        hashMap.put("di", deviceInfo);
        hashMap.put("udid", udid);
        hashMap.put("emu", emulator + "");
        hashMap.put("language", language);
        hashMap.put("local", locale);
        hashMap.put("sinfo", sinfo);
        hashMap.put("mid", AccountSession.getMidString());
        hashMap.put("accessToken", AccountSession.getToken());
        hashMap.put("xposed", xposed + "");
        return hashMap;
    }

    public final String getCipherKey() {
        return cipherKey;
    }

    /**
     * Returned as a String because it is sent as a request value.
     */
    public final String getVersionCode() {
        return String.valueOf(versionCode);
    }

    /**
     * Null until ApiConfig's constructor has run.
     */
    public final RequestQueue getVolleyQueue() {
        return volleyQueue;
    }

    /**
     * Package-private, so only classes in this package, such as ApiConfig, can set the queue.
     */
    final void setVolleyQueue(RequestQueue volleyQueue) {
        this.volleyQueue = volleyQueue;
    }
}
