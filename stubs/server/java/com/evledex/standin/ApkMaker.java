/*
 * Builds each APK in memory as a zip holding one binary manifest. The cached method builds it only
 * when its key, which joins all four arguments, is not yet in the map, and a lock guards that map.
 * The manifest method collects every name and value into one string list. Node chunks refer to
 * those strings by list index and are written in document order by the inner writer, which numbers
 * lines as elements start. The string pool, the resource map and the nodes then go in that order
 * behind a single XML header whose size covers all three.
 */
package com.evledex.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server part: builds the APK files the server hands out (the app's own upgrade and the
 * games), at run time. Each is a zip holding one binary AndroidManifest.xml, written the way aapt
 * writes it: package, android:versionCode, android:versionName, uses-sdk minSdkVersion and an
 * application with a plain android:label and android:hasCode="false". It is not signed.
 */
public final class ApkMaker {

    private static final int RES_STRING_POOL = 0x0001;
    private static final int RES_XML = 0x0003;
    private static final int RES_XML_START_NAMESPACE = 0x0100;
    private static final int RES_XML_END_NAMESPACE = 0x0101;
    private static final int RES_XML_START_ELEMENT = 0x0102;
    private static final int RES_XML_END_ELEMENT = 0x0103;
    private static final int RES_XML_RESOURCE_MAP = 0x0180;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;
    private static final int TYPE_INT_BOOLEAN = 0x12;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final Map<String, byte[]> CACHE = new HashMap<>();

    private ApkMaker() {
    }

    /** The APK bytes for this package version (built once, then kept). */
    public static synchronized byte[] apk(String packageName, int versionCode, String versionName, String label) {
        String key = packageName + "|" + versionCode + "|" + versionName + "|" + label;
        byte[] bytes = CACHE.get(key);
        if (bytes == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                // A fixed time, so the same package version always gives the same bytes.
                entry.setTime(1704067200000L);
                zip.putNextEntry(entry);
                zip.write(manifest(packageName, versionCode, versionName, label));
                zip.closeEntry();
                zip.close();
                bytes = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CACHE.put(key, bytes);
        }
        return bytes;
    }

    /** A binary manifest (Android's ResXMLTree format). */
    static byte[] manifest(String packageName, int versionCode, String versionName, String label) {
        // Attribute names with resource ids come first, in the order of the resource map.
        List<String> strings = new ArrayList<>();
        String[] attrs = {"label", "hasCode", "versionCode", "versionName", "minSdkVersion"};
        int[] attrIds = {0x01010001, 0x0101000c, 0x0101021b, 0x0101021c, 0x0101020c};
        for (String attr : attrs) {
            strings.add(attr);
        }
        String[] others = {"android", ANDROID_NS, "package", "manifest", "uses-sdk", "application",
                packageName, versionName, label};
        for (String other : others) {
            strings.add(other);
        }
        int ns = strings.indexOf(ANDROID_NS);

        Chunks body = new Chunks();
        body.namespace(RES_XML_START_NAMESPACE, strings.indexOf("android"), ns);
        // Attributes sorted by resource id, then the ones without (as aapt does).
        body.startElement(strings.indexOf("manifest"), new int[][]{
                attr(ns, strings.indexOf("versionCode"), -1, TYPE_INT_DEC, versionCode),
                attr(ns, strings.indexOf("versionName"), strings.indexOf(versionName), TYPE_STRING,
                        strings.indexOf(versionName)),
                attr(-1, strings.indexOf("package"), strings.indexOf(packageName), TYPE_STRING,
                        strings.indexOf(packageName))});
        body.startElement(strings.indexOf("uses-sdk"), new int[][]{
                attr(ns, strings.indexOf("minSdkVersion"), -1, TYPE_INT_DEC, 9)});
        body.endElement(strings.indexOf("uses-sdk"));
        body.startElement(strings.indexOf("application"), new int[][]{
                attr(ns, strings.indexOf("label"), strings.indexOf(label), TYPE_STRING, strings.indexOf(label)),
                attr(ns, strings.indexOf("hasCode"), -1, TYPE_INT_BOOLEAN, 0)});
        body.endElement(strings.indexOf("application"));
        body.endElement(strings.indexOf("manifest"));
        body.namespace(RES_XML_END_NAMESPACE, strings.indexOf("android"), ns);

        byte[] pool = stringPool(strings);
        ByteBuffer map = le(8 + attrIds.length * 4);
        map.putShort((short) RES_XML_RESOURCE_MAP).putShort((short) 8).putInt(8 + attrIds.length * 4);
        for (int id : attrIds) {
            map.putInt(id);
        }
        byte[] nodes = body.out.toByteArray();
        int size = 8 + pool.length + map.capacity() + nodes.length;
        ByteBuffer all = le(size);
        all.putShort((short) RES_XML).putShort((short) 8).putInt(size);
        all.put(pool).put(map.array()).put(nodes);
        return all.array();
    }

    private static int[] attr(int ns, int name, int raw, int type, int data) {
        return new int[]{ns, name, raw, type, data};
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] stringPool(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            offsets[i] = data.size();
            byte[] utf16 = strings.get(i).getBytes(StandardCharsets.UTF_16LE);
            ByteBuffer entry = le(2 + utf16.length + 2);
            entry.putShort((short) (utf16.length / 2)).put(utf16).putShort((short) 0);
            data.write(entry.array(), 0, entry.capacity());
        }
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        int header = 28;
        int stringsStart = header + strings.size() * 4;
        int size = stringsStart + data.size();
        ByteBuffer pool = le(size);
        pool.putShort((short) RES_STRING_POOL).putShort((short) header).putInt(size);
        // A flags word of 0 means the pool holds UTF-16 strings, so each entry above is a count of
        // 16-bit units, the characters, then a 16-bit zero; styles count and offset stay 0 because
        // no styles are written.
        pool.putInt(strings.size()).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
        for (int offset : offsets) {
            pool.putInt(offset);
        }
        pool.put(data.toByteArray());
        return pool.array();
    }

    /** The XML node chunks, one after another. */
    private static final class Chunks {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int line = 1;

        void namespace(int type, int prefix, int uri) {
            ByteBuffer b = le(24);
            b.putShort((short) type).putShort((short) 16).putInt(24).putInt(line).putInt(-1);
            b.putInt(prefix).putInt(uri);
            out.write(b.array(), 0, 24);
        }

        void startElement(int name, int[][] attrs) {
            int size = 36 + attrs.length * 20;
            ByteBuffer b = le(size);
            b.putShort((short) RES_XML_START_ELEMENT).putShort((short) 16).putInt(size).putInt(++line).putInt(-1);
            b.putInt(-1).putInt(name);
            b.putShort((short) 20).putShort((short) 20).putShort((short) attrs.length);
            b.putShort((short) 0).putShort((short) 0).putShort((short) 0);
            for (int[] a : attrs) {
                b.putInt(a[0]).putInt(a[1]).putInt(a[2]);
                b.putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
            }
            out.write(b.array(), 0, size);
        }

        void endElement(int name) {
            ByteBuffer b = le(24);
            b.putShort((short) RES_XML_END_ELEMENT).putShort((short) 16).putInt(24).putInt(line).putInt(-1);
            b.putInt(-1).putInt(name);
            out.write(b.array(), 0, 24);
        }
    }
}
