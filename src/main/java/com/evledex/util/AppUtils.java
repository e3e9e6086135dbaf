/*
 * Collects static helpers the app calls directly: channel and device identification, device and
 * ROM checks, input filtering and validation, masking of contact details, discount text, and a
 * download icon with a count badge. The device id flows from getDeviceId through
 * readOrCreateDeviceId. That method reads a file in external storage and checks it with
 * validateDeviceId; otherwise it builds an id with generateDeviceId and appendChecksum and
 * persists it with saveDeviceId. The channel code and the last click time are static state shared
 * by every caller in the process. setDownloadIconSimple delegates to setDownloadIcon, which builds
 * its badge with createBadgeDrawable.
 */
package com.evledex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.libcore.util.AppConfig;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.ui.widget.FlyIconHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract and holding only static members, so it is used without an instance.
 */
public abstract class AppUtils {

    private static String TAG = "Utils";
    /**
     * Time in milliseconds of the last click that isRapidClick accepted; zero until the first
     * call.
     */
    private static long lastClickTime;

    /**
     * Empty means not yet resolved; getChannelCode fills it once and returns the stored value on
     * later calls.
     */
    private static String cachedChannel = "";


    /**
     * 从APK内META-INF/djchannel_xxx条目名中读取渠道号
     */
    public static String getChannelCode(Context context) {
        try {
            // Only a call that finds the cache empty scans the APK; later calls return the cached
            // value.
            if (TextUtils.isEmpty(cachedChannel)) {
                String sourceDir = context.getApplicationInfo().sourceDir;
                String channelStr = "";
                org.apache.tools.zip.ZipFile aif = null;
                try {
                    // Opens the installed APK itself as a zip archive so its entry names can be
                    // inspected.
                    aif = new org.apache.tools.zip.ZipFile(sourceDir);
                    Enumeration<org.apache.tools.zip.ZipEntry> entries = aif.getEntries();
                    while (entries.hasMoreElements()) {
                        org.apache.tools.zip.ZipEntry entry = entries.nextElement();
                        String entryName = entry.getName();
                        // The first entry whose name begins with this prefix wins; if none does,
                        // channelStr stays empty.
                        if (entryName.startsWith("META-INF/djchannel")) {
                            channelStr = entryName;
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (aif != null) {
                        try {
                            aif.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // Everything after the first underscore is the channel, so
                    // "META-INF/djchannel_abc_1" yields "abc_1". An empty name splits into one
                    // element and takes the default, which is then cached like any other result.
                    String[] split = channelStr.split("_");
                    String channel = split != null && split.length >= 2
                            ? channelStr.substring(split[0].length() + 1) : "107226";
                    cachedChannel = channel;
                    return channel;
                } catch (Exception e) {
                    return "107226";
                }
            }
            return cachedChannel;
        } catch (Exception e) {
            // Unlike the normal path, this default is not stored, so a later call scans the APK
            // again.
            return "107226";
        }
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /***
     * 获取设备id，存放在外部存储的dangleyouxi.digua文件内
     *
     * @param context 上下文
     * @return 返回id
     */
    public static String getDeviceId(Context context) {
        // Never throws: any Exception or Error while reading or writing storage falls back to a
        // freshly generated id that is not saved, so such calls can return a different id each
        // time.
        String id;
        try {
            id = readOrCreateDeviceId(context);
        } catch (Exception | Error e) {
            id = generateDeviceId();
        }
        return id;
    }

    /**
     * 获取外部存储器总路径
     */
    private static String getExternalDirPath(Context context) {
        // Returns the storage path only when external storage is mounted, and null otherwise or on
        // any failure; readOrCreateDeviceId uses it only as a mounted check.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return StoragePaths.getStorageDir(context).getPath();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 读取或创建设备id
     *
     * @param context context
     * @return 设备id
     */
    private static String readOrCreateDeviceId(Context context) {
        String extDirPath = getExternalDirPath(context);
        // Without mounted storage the id is generated but not persisted, so it changes between
        // calls.
        if (extDirPath == null) {
            return generateDeviceId();
        }
        File guildDir = StorageUtil.getGuildDir(context);
        // A missing directory means no saved id exists, so a new one is generated and written at
        // once.
        if (!guildDir.exists()) {
            guildDir.mkdirs();
            String deviceId = generateDeviceId();
            saveDeviceId(context, deviceId);
            return deviceId;
        } else {
            try {
                File file = new File(guildDir, "dangleyouxi.digua");
                // An absent file is handled the same way, generating and saving a new id.
                if (!file.exists()) {
                    file.createNewFile();
                    String deviceId = generateDeviceId();
                    saveDeviceId(context, deviceId);
                    return deviceId;
                }

                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    // Only the first line is read; a missing, malformed or checksum-failing value
                    // gives null and is replaced and saved. A non-digit check character makes
                    // parseInt throw, which reaches the catch below with the same outcome.
                    String deviceId = validateDeviceId(reader.readLine());
                    if (deviceId == null) {
                        deviceId = generateDeviceId();
                        saveDeviceId(context, deviceId);
                    }
                    return deviceId;
                } finally {
                    // Closed in finally so the reader is released on every path, including the
                    // early return of an accepted id.
                    reader.close();
                }
            } catch (Exception e) {
                // Any read failure regenerates the id and overwrites the file.
                String deviceId = generateDeviceId();
                saveDeviceId(context, deviceId);
                return deviceId;
            }
        }
    }

    /**
     * 生成设备id
     * 前缀"sz_"，中间13个字节随机数,最后用2个字节校验随机数
     *
     * @return 返回id
     */
    private static String generateDeviceId() {
        // Builds "sz_" plus 13 random decimal digits plus two check digits, 18 characters in all,
        // which is the exact length validateDeviceId requires.
        StringBuffer buffer = new StringBuffer();
        //产生中间13个随机数
        String chars = "0123456789";
        Random ran = new Random();
        for (int i = 0; i < 13; i++) {
            buffer.append(chars.charAt(ran.nextInt(chars.length())));
        }

        // For example the digits 1234000000005 get check digits 0 and 5, giving
        // "sz_123400000000505".
        buffer = new StringBuffer(appendChecksum(buffer));
        //拼上前缀
        buffer.insert(0, "sz_");
        return buffer.toString();
    }

    /**
     * 上面随机数拼上后最后2位校验码
     */
    private static String appendChecksum(StringBuffer buffer) {
        // The first check digit is the last digit of the product of the non-zero digits, the
        // second the last digit of their sum; for 1234000000005 the product 120 gives 0 and the
        // sum 15 gives 5. Non-digit characters are skipped.
        String string = buffer.toString();
        //进行算数运算
        int product = 1;
        int sum = 0;
        for (int i = 0; i < string.length(); i++) {
            char charAt = string.charAt(i);
            if (Character.isDigit(charAt)) {
                int aInt = Integer.parseInt(String.valueOf(charAt));
                if (aInt != 0) {
                    // With thirteen digits the product can exceed int range and wrap, possibly to
                    // a negative value; Math.abs on the remainder keeps each check digit between 0
                    // and 9, and validateDeviceId repeats the same arithmetic so the digits still
                    // agree.
                    product *= aInt;
                }
                sum += aInt;
            }
        }

        buffer.append(String.valueOf(Math.abs(product % 10)));
        buffer.append(String.valueOf(Math.abs(sum % 10)));
        return buffer.toString();
    }

    /**
     * 保存设备id到外部存储器
     */
    private static void saveDeviceId(Context context, String deviceId) {
        // Never throws: any Throwable is swallowed, so a failed write leaves the id unsaved and
        // the next read generates another one.
        try {
            File guildDir = StorageUtil.getGuildDir(context);
            if (!guildDir.exists()) {
                guildDir.mkdirs();
            }
            File file = new File(guildDir, "dangleyouxi.digua");
            if (!file.exists()) {
                file.createNewFile();
            } else {
                StorageUtil.deleteFileOrDir(file);
                file.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            // The id is written without a line terminator; readLine still returns it whole.
            writer.write(deviceId);
            writer.close();
        } catch (Throwable ignored) {
        }

    }

    /**
     * 效验deviceId
     */
    private static String validateDeviceId(String deviceId) {
        // Mirrors appendChecksum: the 13 characters between the prefix and the last two are
        // recomputed and compared with the two stored digits, and any mismatch returns null.
        if (deviceId == null)
            return null;
        //前缀
        if (!deviceId.startsWith("sz_")) {
            return null;
        }
        // "sz_" plus 13 digits plus 2 check digits makes exactly 18 characters.
        if (deviceId.length() != 18) {
            return null;
        }
        String randomString = deviceId.substring(3, deviceId.length() - 2);
        String tempCheckCode1 = deviceId.substring(deviceId.length() - 2, deviceId.length() - 1);
        String tempCheckCode2 = deviceId.substring(deviceId.length() - 1, deviceId.length());
        // parseInt throws NumberFormatException for a non-digit check character instead of
        // returning null; readOrCreateDeviceId catches it.
        int checkCode1 = Integer.parseInt(tempCheckCode1);
        int checkCode2 = Integer.parseInt(tempCheckCode2);
        //进行算数运算
        int product = 1;
        int sum = 0;
        for (int i = 0; i < randomString.length(); i++) {
            char charAt = randomString.charAt(i);
            if (Character.isDigit(charAt)) {
                int aInt = Integer.parseInt(String.valueOf(charAt));
                if (aInt != 0) {
                    product *= aInt;
                }
                sum += aInt;
            }
        }
        int check1 = Math.abs(product % 10);
        int check2 = Math.abs(sum % 10);
        if (!(checkCode1 == check1 && checkCode2 == check2)) {
            return null;
        }
        return deviceId;
    }

    /**
     * 判断app是否安装
     *
     * @param packageName app包名
     * @return true 已安装
     */
    public static boolean isAppInstalled(String packageName) {
        // An app counts as installed only if it has a launchable activity, so an installed package
        // without one reports false.
        return SygApp.getInstance().getPackageManager()
                .getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * 复制文本到剪切板
     *
     * @param content 要复制的文本
     */
    public static void copyToClipboard(String content) {
        try {
            // Uses the text-only android.text.ClipboardManager; any failure, including a missing
            // service, is only logged.
            ClipboardManager clipboardManager = (ClipboardManager) SygApp.getInstance().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是MIUI系统。
     *
     * @return true:是MIUI系统；否则false.
     */
    public static boolean isMiui() {
        boolean result = false;
        int miuiVerCode;
        try {
            // Reads the MIUI version code through the hidden SystemProperties.getInt by
            // reflection; an absent property yields 0, and any reflective failure leaves the
            // result false.
            Class<?> sysClass = Class.forName("android.os.SystemProperties");
            Method getInt = sysClass.getDeclaredMethod("getInt", String.class, int.class);
            miuiVerCode = (int) getInt.invoke(null, "ro.miui.ui.version.code", 0);
            if (miuiVerCode > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否支持外部存储模拟
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isExternalStorageEmulated() {
        // The API is called only on Honeycomb and later; earlier releases report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new Object() {
            };
            return Environment.isExternalStorageEmulated();
        } else {
            return false;
        }
    }

    /**
     * 是否支持可移除外部存储
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // The API is called only on Gingerbread and later; earlier releases report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            new Object() {
            };
            return Environment.isExternalStorageRemovable();
        } else {
            return false;
        }
    }

    public static String getMacAddress(Context context) {
        // The MAC is kept encrypted in preferences under KEY_MAC_IP. The first call reads it from
        // the Wi-Fi connection info and stores it, and later calls decrypt the stored value.
        MacCipher cipher = new MacCipher(context.getPackageName());
        PreferenceUtil util = PreferenceUtil.getInstance(context);
        String encryptMac = util.getString("KEY_MAC_IP", "");
        String macAddr;
        if (TextUtils.isEmpty(encryptMac)) {
            //获取mac地址
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddr = wifiInfo.getMacAddress();
            // saveMacAddress skips empty values, so an empty or null result is not stored and the
            // Wi-Fi lookup repeats on the next call.
            saveMacAddress(context, macAddr);
        } else {
            macAddr = cipher.decrypt(encryptMac);
        }
        return macAddr;
    }

    public static void saveMacAddress(Context context, String macAddr) {
        MacCipher cipher = new MacCipher(context.getPackageName());
        if (!TextUtils.isEmpty(macAddr)) {
            macAddr = cipher.encrypt(macAddr);
            PreferenceUtil util = PreferenceUtil.getInstance(context);
            util.applyString("KEY_MAC_IP", macAddr);
        }
    }

    // 双击事件发生
    public static boolean isRapidClick() {
        // A click is rapid if it comes within 500 ms of the last accepted click; rejected clicks
        // do not move lastClickTime, so taps 300 ms apart alternate accepted and rejected. Zero or
        // negative elapsed time counts as accepted and resets the time.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        if (0 < elapsedTime && elapsedTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static String getImei(Context context) {
        // Returns null when there is no telephony service or when getDeviceId throws, for instance
        // a SecurityException without the phone permission.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String deviceId = null;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static boolean openUri(Context context, Uri uri) {
        // The intent carries only data, no action; if no activity can start it, a toast from
        // R.string.call_qq_group is shown and false is returned.
        Intent intent = new Intent();
        intent.setData(uri);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastHelper.getInstance(context).showToast(context.getResources().getString(R.string.call_qq_group));
            return false;
        }
    }

    public static boolean isGifUrl(String imgUrl) {
        // The suffix test is case-sensitive and covers the whole string, so ".GIF" or a URL with a
        // query after ".gif" gives false.
        if (!TextUtils.isEmpty(imgUrl)) {
            return imgUrl.endsWith(".gif");
        }
        return false;
    }

    /**
     * 输入时，不允许输入空格，一些特殊符号和emoji表情
     *
     * @param et 输入框
     */
    public static void applyInputFilters(EditText et) {
        // setFilters replaces any filters already on the EditText, such as a length limit, with
        // these three. A filter returning "" drops the inserted text, and null keeps it unchanged.
        InputFilter[] filters = new InputFilter[3];
        InputFilter spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is dropped; pasted text with spaces
                // among other characters passes this filter.
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        filters[0] = spaceFilter;

        InputFilter spcecilChar = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character of the inserted text matches the class, the whole insertion is
                // dropped, so pasting "ab!" inserts nothing.
                String regEx = "[`~!@#$%^&*()+=_|{}':;,\\[\\].<>/?！①￥…（）—【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        };
        filters[1] = spcecilChar;

        InputFilter emoji = new InputFilter() {
            // 正则匹配规则
            String regEx = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";
            // 编译正则表达式
            Pattern pattern = Pattern.compile(regEx, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher m = pattern.matcher(source);
                if (m.find())
                    return "";
                return null;
            }
        };
        filters[2] = emoji;

        et.setFilters(filters);
    }

    /**
     * 功能：身份证的有效验证
     *
     * @param IDStr 身份证号
     * @return 是否有效
     */
    public static boolean isValidIdCard(String IDStr) {
        // Only shape and birth date are checked: 15 digits, 18 digits, or 17 digits ending in X or
        // x.
        if (TextUtils.isEmpty(IDStr)) {
            return false;
        }
        // =================================身份证规则验证===========================
        // 身份证的正则表达式
        String regIdCard = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
        Pattern pattern = Pattern.compile(regIdCard);
        Matcher matcher = pattern.matcher(IDStr);
        // 判断是否符合身份证规则
        if (!matcher.find()) {
            return false;
        }
        // =================================出生日期验证===========================
        String birth = IDStr.length() == 15 ? ("19" + IDStr.substring(6, 12)) : (IDStr.substring(6, 14));
        // 生日正则表达式
        String regBirth = "^((((19|20)\\d{2})(0?(1|[3-9])|1[012])(0?[1-9]|[12]\\d|30))|" +
                "(((19|20)\\d{2})(0?[13578]|1[02])31)|(((19|20)\\d{2})0?2(0?[1-9]|1\\d|2[0-8]))|" +
                "((((19|20)([13579][26]|[2468][048]|0[48]))|(2000))0?229))$";
        Pattern pattern1 = Pattern.compile(regBirth);
        Matcher matcher1 = pattern1.matcher(birth);
        return matcher1.find();
    }


    public static String formatDiscount(int mode, ResDisCountInfoTO distCountInfo) {
        // Mode 1 adds the first-purchase guild ratio to the channel ratio, any other mode the
        // normal guild ratio; BigDecimal.valueOf keeps the addition decimal before conversion to
        // float.
        BigDecimal channelDis = BigDecimal.valueOf(distCountInfo.getChannelRatio());
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (mode == 1) {
            BigDecimal guildFirst = BigDecimal.valueOf(distCountInfo.getGuildFirstRaito());
            float sum = guildFirst.add(channelDis).floatValue();
            //折扣最多为1，乘10后保留一位小数 如规则设置5折 则返回折扣5.0，规则8.5折，返回折扣为8.5
            float actualDiscount = sum > 1 ? 1 : sum;
            return decimalFormat.format(actualDiscount * 10);
        } else {
            BigDecimal guildNormal = BigDecimal.valueOf(distCountInfo.getGuildNormalRaito());
            float sum = guildNormal.add(channelDis).floatValue();
            float actualDiscount = sum > 1 ? 1 : sum;
            return decimalFormat.format(actualDiscount * 10);
        }
    }

    /**
     * mask phone
     *
     * @param phone phone num
     * @return masked phone
     */
    public static String maskPhoneNumber(String phone) {
        // Numbers shorter than 11 characters give an empty string. Indices 3 to 8 become
        // asterisks, so "13812345678" becomes "138******78", and characters past the eleventh are
        // kept.
        if (phone == null || phone.length() < 11)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (i >= 3 && i <= 8) {
                builder.append("*");
            } else {
                builder.append(phone.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * mask email
     *
     * @param email email
     * @return masked email
     */
    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email))
            return "";
        StringBuilder builder = new StringBuilder();
        int index1 = email.indexOf("@");
        int index2 = index1 - 1 < 3 ? 0 : 2;
        for (int i = 0; i < email.length(); i++) {
            if (i > index2 && i < index1) {
                builder.append("*");
            } else {
                builder.append(email.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * 给可下载数量的图标添加未下载数量显示
     *
     * @param context           context
     * @param downloadedCounts  未下载数量
     * @param downloadedDrawRes 图标
     * @return 图标
     */
    public static Drawable createBadgeDrawable(Context context, int downloadedCounts, int downloadedDrawRes) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        // The resource drawable supplies only the size; the bitmap holds a red circle and the
        // count, not the icon itself.
        Drawable background = res.getDrawable(downloadedDrawRes);
        int h = background.getIntrinsicHeight();
        int w = background.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.rgb(225, 0, 0));
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, circlePaint);

        TextPaint countPaint = new TextPaint();
        countPaint.setColor(Color.WHITE);
        countPaint.setAntiAlias(true);
        countPaint.setFilterBitmap(true);
        // Counts of 99 and above are shown as "99+" in the smaller text size.
        countPaint.setTextSize(res.getDimensionPixelSize(downloadedCounts >= 99 ?
                R.dimen.text_size_smaller : R.dimen.text_size_normal));
        String countStr = downloadedCounts >= 99 ? "99+" : String.valueOf(downloadedCounts);
        StaticLayout layout = new StaticLayout(countStr, countPaint, w,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        int layoutH = layout.getHeight();
        // The layout is as wide as the bitmap and centers its lines itself, so the horizontal
        // shift is zero and only the vertical shift centers the text.
        canvas.translate((w - layout.getWidth()) / 2f, (h - layoutH) / 2f);
        layout.draw(canvas);
        return new BitmapDrawable(res, bitmap);
    }

    public static void setDownloadIcon(final ImageView view, float percent, int downloadedCounts
            , boolean addDownloadIconAnchor) {
        // A percent below 0.5 selects home_toolbar_ic_download, 0.5 and above ic_download_black;
        // the chosen resource also sizes the badge.
        final int downloadedDrawRes = percent < 0.5 ? R.drawable.home_toolbar_ic_download :
                R.drawable.ic_download_black;
        // A positive count replaces the icon with the generated badge; zero or a negative count
        // shows the plain resource.
        if (downloadedCounts > 0) {
            view.setImageDrawable(createBadgeDrawable(view.getContext(), downloadedCounts, downloadedDrawRes));
        } else {
            view.setImageResource(downloadedDrawRes);
        }
        if (addDownloadIconAnchor) {
            // The anchor is set immediately and again after the first layout pass, when the view
            // has its laid-out size and position. isFirst limits that second call to once, and the
            // listener then removes itself.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirst = false;

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    if (!isFirst) {
                        isFirst = true;
                        FlyIconHelper.setAnchorView(view);
                        if (AppConfig.hasJellyBean()) {
                            // removeOnGlobalLayoutListener exists from Jelly Bean; older releases
                            // need the deprecated removeGlobalOnLayoutListener.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
            FlyIconHelper.setAnchorView(view);
        }
    }


    public static void setDownloadIconSimple(ImageView view, float percent, int downloadedCounts) {
        // Same icon and badge update, without registering the view with FlyIconHelper.
        setDownloadIcon(view, percent, downloadedCounts, false);
    }

    public static boolean isHuawei() {
        // Manufacturer tests are case-sensitive substring checks on Build.MANUFACTURER, so each
        // must match the capitalization shown.
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.contains("OPPO");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.contains("vivo");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.contains("Xiaomi");
    }

    public static void dialPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isBelowAndroid4_3() {
        // True below API 18, Android 4.3 (JELLY_BEAN_MR2).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
