/*
 * Backs up one installed package and answers with an archive XML reply. Once the package is found,
 * the atar tool is installed, the archive directory is created if needed, the package info is
 * saved as a cfg, a tar backup of the apk and cfg is made, and the tar is copied to a .bak whose
 * byte count is kept. The reply is written in every case; it reports success only when that count
 * is positive.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.evledex.mgmt.apk.ApkBackupManager;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 备份应用：apk与包信息(cfg)经atar打包为 归档目录/包名.tar，再加上随机头写成 包名.bak 供PC取走。
 * ArchiveResponse 做相反的恢复。
 */
public final class ArchiveBackupCommand extends BaseResponse {

    private String packageName;

    public ArchiveBackupCommand(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        boolean success = false;
        String archivePath = null;
        long size = 0;

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves info null; the exception is only printed, and the reply
            // below reports failure.
            e.printStackTrace();
        }

        if (info != null) {
            ApkBackupManager.installAtarTool(context);
            File archiveDir = StorageUtil.resolveLegacyFile(StorageUtil.getArchiveDir(context));
            if (!archiveDir.exists()) {
                archiveDir.mkdirs();
            }
            // The trailing slash lets file names be appended directly: for package com.example.app
            // the files are dir + com.example.app.cfg, .tar and .bak.
            String dir = archiveDir.getPath() + "/";
            String title = info.applicationInfo.loadLabel(pm).toString();
            // If the cfg cannot be saved, no backup runs and success stays false.
            if (ApkBackupManager.savePackageInfo(info, dir, title)) {
                // The cfg is packed next to the apk and removed once atar has run.
                ApkBackupManager.runTarBackup(context, packageName, info.applicationInfo.sourceDir,
                        dir + packageName + ".cfg");
                archivePath = dir + packageName + ".bak";
                size = ApkBackupManager.copyAndDelete(dir + packageName + ".tar", archivePath);
                // A copy of 0 bytes counts as failure, so the reply then carries a null path and
                // size 0.
                success = size > 0;
            }
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "archive");
        serializer.startTag("", "archive");

        writeElement(serializer, "type", "backup");
        writeElement(serializer, "packageName", packageName);
        writeElement(serializer, "path", success ? archivePath : null);
        writeElement(serializer, "size", success ? size : 0);
        writeElement(serializer, "success", String.valueOf(success));

        serializer.endTag("", "archive");
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
