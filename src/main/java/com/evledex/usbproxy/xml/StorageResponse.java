/*
 * Builds an XML snapshot of device storage. The <data type="storage"> root holds one <storage>
 * element per volume, each with type, path, total bytes and available bytes taken from
 * StorageUtil. The data directory is listed first as "ROM" only when no storage paths are known,
 * or when primary external storage is removable and not emulated. Every path from StoragePaths
 * follows as "SDCARD".
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.evledex.libcore.storage.StoragePaths;
import com.evledex.util.AppUtils;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 生成当前手机存储情况xml
 */
public final class StorageResponse extends BaseResponse {

    public StorageResponse(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        List<String> storageList = StoragePaths.getStoragePaths(context);
        String romPath = null;

        // Example: with emulated external storage and a non-empty path list, romPath stays null
        // and only SDCARD entries are written. With a null list the output holds just the ROM
        // entry.
        if (storageList == null || storageList.isEmpty()
                || (!AppUtils.isExternalStorageEmulated() && AppUtils
                .isExternalStorageRemovable())) {
            romPath = Environment.getDataDirectory().getAbsolutePath();
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "storage");

        if (romPath != null) {
            writeStorage(serializer, romPath, true);
        }

        if (storageList != null && !storageList.isEmpty()) {
            for (String s : storageList) {
                writeStorage(serializer, s, false);

            }
        }

        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }

    private static void writeStorage(XmlSerializer serializer, String path,
                                     boolean internal) throws IOException {
        serializer.startTag("", "storage");
        // Readers tell volumes apart by this type text, so the two literals are part of the
        // response format.
        String type = internal ? "ROM" : "SDCARD";
        writeElement(serializer, "type", type);
        writeElement(serializer, "path", path);
        File file = new File(path);
        long totalSpace = StorageUtil.getTotalBytes(file);
        long availableSpace = StorageUtil.getAvailableBytes(file);
        writeElement(serializer, "totalSpace", String.valueOf(totalSpace));
        writeElement(serializer, "availableSpace", String.valueOf(availableSpace));
        serializer.endTag("", "storage");
    }
}
