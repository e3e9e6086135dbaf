/*
 * Restores a package from an archive file and reports the outcome as XML. A copy of the archive,
 * made by copyStripHeader, is written next to it with a .tar name, and restoreArchive applies that
 * tar to the named package. The reply is <data type="archive"><archive> holding type "recovery",
 * the package name and a success flag.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import com.evledex.mgmt.apk.ApkBackupManager;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ArchiveResponse extends BaseResponse {

    private static final String TAG = ArchiveResponse.class.getSimpleName();
    private String filePath;
    private String packageName;

    public ArchiveResponse(Context context, String filePath, String packageName) {
        super(context);
        this.filePath = filePath;
        this.packageName=packageName;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        File archive = new File(filePath);
        boolean success = false;

        // The last four characters are replaced, so "/sdcard/a.bak" becomes "/sdcard/a.tar". A
        // path shorter than four characters throws here.
        String tarPath=filePath.substring(0,filePath.length()-4)+".tar";
        ApkBackupManager.installAtarTool(context);

        if(archive.exists()){
            long st=ApkBackupManager.copyStripHeader(filePath,tarPath);
            // The restore runs only when the copy returns a positive value; otherwise success
            // stays false. The source archive is deleted whatever restoreArchive returns.
            if(st>0){
                success=ApkBackupManager.restoreArchive(context,packageName,tarPath);

                StorageUtil.deleteFileOrDir(archive);
            }
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "archive");
        serializer.startTag("", "archive");

        writeElement(serializer, "type", "recovery");
        writeElement(serializer, "packageName", packageName);
        writeElement(serializer, "success", String.valueOf(success));

        serializer.endTag("", "archive");
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
