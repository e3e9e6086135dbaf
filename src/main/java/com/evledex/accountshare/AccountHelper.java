/*
 * Static helpers that identify the running app and its device by hex digests and cached values: an
 * MD5 of the first signing certificate, an MD5 of the installed package file read in 8 KB chunks,
 * and an uppercase SHA-256 hex of any string. It also builds server URLs through ServerConfig. Its
 * only mutable state is the device id, which is fetched once and kept in a static field.
 */
package com.evledex.accountshare;

import com.evledex.net.ServerConfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.evledex.accountshare.core.AppUtil;
import com.evledex.accountshare.core.Md5Util;
import com.evledex.db.DatabaseUtil;
import com.evledex.libcore.storage.StoragePaths;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AccountHelper {
    /**
     * Computed once at class load by passing a fixed pipe-joined string to AppUtil.md5Hex.
     */
    public static final String appKey = AppUtil.md5Hex("APP_ID" + "|" + "APP_KEY");

    public static String getSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            // Only the first entry of the signatures array is hashed, and any further signers are
            // ignored.
            byte[] cert = signatures[0].toByteArray();
            return Md5Util.md5Hex(cert);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup yields an empty string rather than null.
            return "";
        }
    }

    public static String getApkMd5(Context context) {
        ApplicationInfo app = context.getApplicationInfo();
        // sourceDir is the path of the installed package file, so this digest covers the whole
        // package file on disk.
        return md5File(app.sourceDir);
    }
    /**
     * Returns null in three cases: MD5 is unavailable, the file cannot be opened, or a read fails.
     * A failure to close is only logged and still returns the digest.
     */
    private static String md5File(String fileName) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        try {
            in = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // in cannot be null here, because a failed open already returned.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            // OR-ing with 0x100 forces a three-digit hex string, so substring(1, 3) keeps two
            // lowercase digits with their leading zero. For example, byte 0x0A becomes 0x10A, then
            // "10a", then "0a".
            sb.append(Integer.toHexString((buffer[i] & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    private static byte[] sha256(String password) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // With this one-byte zero fallback, sha256Hex returns "00".
            return new byte[1];
        }
        digest.reset();
        // getBytes uses the platform default charset, so the digest depends on that encoding for
        // non-ASCII input.
        byte[] digestPassword = digest.digest(password.getBytes());
        return digestPassword;
    }

    public static String sha256Hex(String password) {
        byte[] sha256 = sha256(password);
        // The width is two digits per byte, so a 32-byte digest gives "%064X". This keeps leading
        // zero bytes that BigInteger would drop, and signum 1 keeps the value non-negative.
        String format = "%0" + (sha256.length * 2) + "X";
        BigInteger bi = new BigInteger(1, sha256);
        return String.format(format, bi);
    }

    private static String baseUrl = ServerConfig.url("https://connect.example/");

    public static String getUserHeadUrl(String fid) {
        // Only the fixed prefix goes through ServerConfig.url, and fid is appended as is.
        return ServerConfig.url("http://tools.service.example/userhead/get?mid=") + fid
                + "&size=large";
    }
    private static String udid;
    public static String getUdid(Context context) {
        // Fetched from DatabaseUtil on the first call, then reused whatever context later calls
        // pass. A null result is fetched again on the next call.
        if (udid == null) {
            udid = DatabaseUtil.getUdid(context,
                    StoragePaths.getStorageRoot(context)
                            .getAbsolutePath());
        }
        return udid;
    }
}
