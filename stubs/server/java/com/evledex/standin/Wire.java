package com.evledex.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the app's wire transforms, the same ones the native stand-in
 * stubs/native/syg_encrypt.c implements for the app.
 * <ul>
 * <li>Body cipher (encryptBody/decryptBody): UTF-8 bytes XOR a keystream whose 16-byte block i is
 * MD5("evledex-body-v1:" + i), then standard Base64 with padding.</li>
 * <li>SDK cipher (sdkEncrypt, the login "info" field): the same with the key "evledex-sdk-v1".</li>
 * <li>par_sig: lowercase hex MD5 of "evledex-sign-v1|" + n + "|" + values joined with "|".</li>
 * </ul>
 */
public final class Wire {

    static final String BODY_KEY = "evledex-body-v1";
    static final String SDK_KEY = "evledex-sdk-v1";
    static final String SIGN_KEY = "evledex-sign-v1";
    /** The int the app passes to signParam2 (ApiParams.buildRequestParams). */
    static final int SIGN_VERSION = 10;

    private Wire() {
    }

    public static String encryptBody(String plain) {
        return encrypt(BODY_KEY, plain);
    }

    /** Returns null when the text is not a ciphertext of this transform. */
    public static String decryptBody(String cipher) {
        return decrypt(BODY_KEY, cipher);
    }

    public static String sdkEncrypt(String plain) {
        return encrypt(SDK_KEY, plain);
    }

    public static String sdkDecrypt(String cipher) {
        return decrypt(SDK_KEY, cipher);
    }

    private static String encrypt(String key, String plain) {
        if (plain == null) {
            return null;
        }
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        xor(key, bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String decrypt(String key, String cipher) {
        if (cipher == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(cipher.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        xor(key, bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void xor(String key, byte[] data) {
        byte[] block = null;
        for (int i = 0; i < data.length; i++) {
            if (i % 16 == 0) {
                block = md5(key + ":" + (i / 16));
            }
            data[i] ^= block[i % 16];
        }
    }

    /** The par_sig the app computes over these values (see the class comment). */
    public static String sign(int version, List<String> values) {
        StringBuilder builder = new StringBuilder(SIGN_KEY).append('|').append(version);
        for (String value : values) {
            builder.append('|').append(value == null ? "" : value);
        }
        return md5Hex(builder.toString());
    }

    public static byte[] md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(String text) {
        return hex(md5(text));
    }

    public static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return builder.toString();
    }

    /**
     * Parses "a=1&b=x+y&" into an ordered map, URL-decoding keys and values when decode is set. An
     * encrypted POST body holds the URL-encoded form (EncryptedJsonRequest.encryptParams); an
     * encrypted GET query holds the already decoded query (Uri.getQuery), so it is split only.
     * Empty keys are kept as "" (the app sends one).
     */
    public static Map<String, String> parseForm(String form, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? urlDecode(key) : key, decode ? urlDecode(value) : value);
        }
        return map;
    }

    static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Rewrites an http(s) URL onto the server the way com.evledex.net.ServerConfig does:
     * https://img.example/a.png becomes the img.example listener's address + "/a.png". URLs already
     * on the stand-in stay.
     */
    public static String rewrite(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        String host = url.substring(start, end);
        if (host.startsWith("127.0.0.1")) {
            return url;
        }
        return StandInServer.base(host) + url.substring(end);
    }
}
