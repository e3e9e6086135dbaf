package com.evledex.accountshare.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex strings.
 */
public final class Md5Util {

    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    private Md5Util() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 hex digits, upper case when upperCase is set.
     */
    public static String md5Hex(String text, boolean upperCase) {
        byte[] digest = md5(text.getBytes(Charset.forName("UTF-8")));
        return toHex(digest, upperCase ? HEX_UPPER : HEX_LOWER);
    }

    /**
     * MD5 of data, as 32 lower-case hex digits.
     */
    public static String md5Hex(byte[] data) {
        return toHex(md5(data), HEX_LOWER);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, char[] digits) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = digits[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = digits[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
