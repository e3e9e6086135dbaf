/*
 * Recognises data-pack archive names and reads their manifests. readManifest opens the archive as
 * a zip and streams its manifest.data entry through readDecodedBytes, which buffers it and
 * reverses a repeating-key XOR via xorDecode; ConfigXmlParser then parses the result.
 * isInstalledOnExternal stands apart: it uses reflection on PackageInfo to check whether an
 * archive's declared install location allows external storage. I/O and reflection failures are
 * logged and reported as false or null.
 */
package com.evledex.mgmt.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.tools.zip.ZipFile;

import com.evledex.mgmt.domain.DataPackConfig;

public final class ApkFileUtils {

    /**
     * Returns true for any declared install location other than internal-only, such as auto or
     * prefer-external. If the archive cannot be parsed, getPackageArchiveInfo yields null, reading
     * the instance field then throws, and the method returns false.
     */
    public static final boolean isInstalledOnExternal(Context context,
                                                      String packageFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(packageFilePath,
                PackageManager.GET_ACTIVITIES);
        try {
            Field ApplicationInfoFlagsField = PackageInfo.class
                    .getField("installLocation");
            int installLocation = ApplicationInfoFlagsField
                    .getInt(packageInfo);
            Field externalFlag = PackageInfo.class
                    .getField("INSTALL_LOCATION_INTERNAL_ONLY");
            int internalOnly = externalFlag.getInt(null);
            return installLocation != internalOnly;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True for a non-empty name ending in .zip or .dpk, ignoring case; for example "Pack.ZIP" and
     * "a.dpk" pass but "a.apk" does not.
     */
    public static final boolean isApkOrDpkFile(String name) {
        return (!TextUtils.isEmpty(name) && name
                .toLowerCase(Locale.getDefault()).endsWith(
                        ".zip")) || isDpkFile(name);
    }

    public static boolean isDpkFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            return name.toLowerCase(Locale.getDefault()).endsWith(".dpk");
        }
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks, then decodes it, and returns null if
     * reading or decoding throws. The stream is closed here in every case, so callers must not
     * reuse it.
     */
    private static byte[] readDecodedBytes(InputStream in) {
        BufferedInputStream bs = new BufferedInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        try {
            int len = 0;
            while ((len = bs.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return xorDecode(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Decodes in place: byte i is XORed with key byte i modulo the key length, so with a 4-byte
     * key the fifth data byte reuses the first key byte. Applying it twice restores the input.
     */
    private static final byte[] xorDecode(byte[] buf) {
        byte[] secret = "com.example.gamestore".getBytes();
        for (int i = 0; i < buf.length; i++) {
            byte rr = buf[i];
            rr = (byte) (rr ^ secret[i % secret.length]);
            buf[i] = rr;
        }
        return buf;
    }

    public static DataPackConfig readManifest(String sourcePath) {
        File file = new File(sourcePath);
        ZipFile zf = null;
        try {
            // Entry names in the archive are decoded as GBK.
            zf = new ZipFile(file, "GBK");
            InputStream in = zf.getInputStream(zf.getEntry("manifest.data"));
            byte[] bb = readDecodedBytes(in);
            // A null or empty decoded buffer skips parsing and leads to the null return below.
            if (bb != null && bb.length > 0) {
                InputStream inBase64 = new ByteArrayInputStream(bb);
                ConfigXmlParser parser = new ConfigXmlParser();
                DataPackConfig pdm = parser.parse(inBase64);
                return pdm;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
