package com.evledex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.evledex.accountshare.core.Md5Util;

/**
 * The client key that request signatures are made with.
 */
public final class Cipher {

    private Cipher() {
    }

    /**
     * Returns the client key: the MD5 (32 lower-case hex digits) of the certificate this package
     * was signed with, so only the genuine app signs requests the server accepts. An unsigned
     * package gives an empty key.
     */
    public static String vf(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return Md5Util.md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
