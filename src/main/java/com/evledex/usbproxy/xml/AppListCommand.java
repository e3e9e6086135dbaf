/*
 * Builds the app-list XML reply: each package PackageManager reports as installed is turned into
 * an InstalledApp and written as an app element, unless the storage filter drops it. writeApp is
 * shared with AppDetailCommand, so both replies lay out an app's fields the same way. The result
 * is the UTF-8 encoding of the document held in a StringWriter.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.evledex.data.enums.StorageType;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.InstalledApp;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取已安装应用列表，sources为null时列出所有应用，否则只列出安装位置在sources中的应用
 */
public final class AppListCommand extends BaseResponse {

    private List<StorageType> sources;

    public AppListCommand(Context context, List<StorageType> sources) {
        super(context);
        this.sources = sources;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        PackageManager pm = context.getPackageManager();
        // Signatures are requested so the PackageInfo passed to buildAppInfo carries them.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "app-list");
        if (packages != null) {
            for (PackageInfo info : packages) {
                InstalledApp app = PackageUtils.buildAppInfo(context, pm, info);
                // A null sources means no filter; otherwise the app is kept only if its storage
                // type equals an entry, so an empty list yields a data element with no app
                // children. buildAppInfo still runs for every package, including the ones dropped
                // here.
                if (sources == null || sources.contains(app.getResource())) {
                    serializer.startTag("", "app");
                    writeApp(serializer, app);
                    serializer.endTag("", "app");
                }
            }
        }
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }

    /**
     * 写入应用的基本信息（不含外层app节点）
     */
    static void writeApp(XmlSerializer serializer, InstalledApp app) throws IOException {
        writeElement(serializer, "packageName", app.getId());
        writeTextElement(serializer, "name", app.getName());
        writeElement(serializer, "versionCode", app.getVersionCode());
        writeTextElement(serializer, "versionName", app.getVersionName());
        writeElement(serializer, "path", app.getInstallPath());
        writeElement(serializer, "size", app.getSize());
        writeElement(serializer, "modifyDate", app.getTimestamp());
        // storageType is the enum constant's name, or null when the app has no storage type.
        writeElement(serializer, "storageType",
                app.getResource() == null ? null : app.getResource().name());
        writeElement(serializer, "signature", app.getSignatures());
    }
}
