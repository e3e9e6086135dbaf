/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk). The real SDK starts a push
 * service, registers the device with Getui's servers and then broadcasts the client id to the
 * app's receiver (action "com.igexin.sdk.action.<appid>", extras int "action" = 10002 and String
 * "clientid"); pushed messages arrive the same way with action 10001 and a byte[] "payload".
 * There is no push server here, so initialize() computes the client id from the device and the
 * app (MD5 of ANDROID_ID, the build fingerprint and the package name, 32 hex digits like a Getui
 * cid) and, like the SDK on each start, delivers the 10002 broadcast to this app's receiver on
 * the main looper. No 10001 messages are ever delivered.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {

    private static final int ACTION_GET_CLIENTID = 10002;

    private static PushManager instance;

    private String clientId;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The client id is issued once per process; every call reports it to the app again.
     */
    public void initialize(Context context) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        final String cid;
        synchronized (this) {
            if (clientId == null) {
                clientId = computeClientId(appContext);
            }
            cid = clientId;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String packageName = appContext.getPackageName();
                Intent intent = new Intent("com.igexin.sdk.action." + packageName);
                intent.setPackage(packageName);
                Bundle extras = new Bundle();
                extras.putInt("action", ACTION_GET_CLIENTID);
                extras.putString("clientid", cid);
                intent.putExtras(extras);
                appContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * The client id issued by initialize(), or null before registration.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    private static String computeClientId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(seed.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
