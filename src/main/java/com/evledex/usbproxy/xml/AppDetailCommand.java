/*
 * Builds the UTF-8 XML reply that describes one package: a data element typed app-detail, holding
 * an app element with the fields AppListCommand.writeApp writes plus the data directory, install
 * and update times, enabled flag and requested permissions. When either package lookup comes back
 * null, the data element is left empty. The document is built in a StringWriter and returned as
 * bytes.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Xml;

import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.InstalledApp;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 根据包名获取应用详情，未安装时data节点为空
 */
public final class AppDetailCommand extends BaseResponse {

    private String packageName;

    public AppDetailCommand(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        InstalledApp app = PackageUtils.getAppInfo(context, packageName);
        PackageInfo info = PackageUtils.getPackageInfoOrNull(context, packageName);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "app-detail");
        // Both lookups must succeed; if either returns null, no app element is written.
        if (app != null && info != null) {
            serializer.startTag("", "app");
            // writeApp adds no app tag of its own, so the tag opened here wraps its fields and the
            // extra ones written below.
            AppListCommand.writeApp(serializer, app);
            writeElement(serializer, "dataDir", info.applicationInfo.dataDir);
            writeElement(serializer, "firstInstallTime", info.firstInstallTime);
            writeElement(serializer, "lastUpdateTime", info.lastUpdateTime);
            writeElement(serializer, "enabled", String.valueOf(info.applicationInfo.enabled));
            List<String> permissions = PackageUtils.getRequestedPermissions(context, packageName);
            serializer.startTag("", "permissions");
            // Each requested permission becomes one permission child; an empty list leaves an
            // empty permissions element.
            for (String permission : permissions) {
                writeElement(serializer, "permission", permission);
            }
            serializer.endTag("", "permissions");
            serializer.endTag("", "app");
        }
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
