/*
 * Static accessors for app preferences. Each call fetches the PreferenceUtil bound to SygApp's
 * application context and reads or writes one value under a fixed key. The key strings are the
 * stored names, so renaming a constant orphans existing values and reads fall back to the default.
 * The defaults are: auto-delete true, ringtone null, and every other flag false.
 */
package com.evledex.util;

import android.content.Context;

import com.evledex.SygApp;

/**
 * 提供app内部设置参数
 */
public abstract class AppSettings {

    /*静默安装.*/
    private static final String PREF_KEY_SILENT_INSTALL="silent_install";
    /**安装完成后删除安装包*/
    private static final String PREF_KEY_AUTO_DELETE = "auto_delete";
    /**是否启用app2sd*/
    private static final String PREF_KEY_APP2SD = "key_setting_app2sd";
    /**是否启用外部可下载apk*/
    private static final String PREF_KEY_APPDOWN_EXTERNAL="KEY_SETTING_DPK_EXTERNAL";
    /**通知声音*/
    private static final String PREF_KEY_RINGTONE = "notification_ringtone";
    /**apk包下载到sd卡*/
    private static final String PREF_KEY_APK_SAVE_EXTERNAL="key_apk_save2external";

    /**声音开关*/
    private static final String PREF_KEY_SOUND="is_sound";
    /**自动下载*/
    private static final String PREF_KEY_AUTO_DOWNLOAD="key_setting_auto_download";

    public static boolean isSilentInstall(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_SILENT_INSTALL,false);
    }

    public static void setSilentInstall(boolean state){
        PreferenceUtil pu= getPrefs();
        // applyBoolean stores the flag, so silent install can be switched on and off from here.
        pu.applyBoolean(PREF_KEY_SILENT_INSTALL,state);
    }

    public static boolean isSoundEnabled(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_SOUND,false);
    }

    public static boolean isAutoDelete(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_AUTO_DELETE,true);
    }

    public static boolean isAppToSdEnabled(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_APP2SD,false);
    }

    public static boolean isDpkExternal(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_APPDOWN_EXTERNAL,false);
    }

    /**
     * This method only ever stores true; this class has no call that turns the flag back off.
     */
    public static void enableDpkExternal(){
        PreferenceUtil pu= getPrefs();
        pu.applyBoolean(PREF_KEY_APPDOWN_EXTERNAL, true);
    }

    public static String getRingtone(){
        PreferenceUtil pu= getPrefs();
        return pu.getString(PREF_KEY_RINGTONE,null);
    }

    public static boolean isApkSaveExternal(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_APK_SAVE_EXTERNAL,false);
    }

    /**
     * Resolved on every access through SygApp.getInstance(), so the application instance must
     * exist before any setting is read or written.
     */
    private static PreferenceUtil getPrefs(){
        Context ctx=SygApp.getInstance().getApplicationContext();
        return PreferenceUtil.getInstance(ctx);
    }

    public static boolean isAutoDownload(){
        PreferenceUtil pu= getPrefs();
        return pu.getBoolean(PREF_KEY_AUTO_DOWNLOAD,false);
    }
}
