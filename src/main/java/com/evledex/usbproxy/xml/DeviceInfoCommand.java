/*
 * Describes the phone to the USB peer. Build identity, identifiers from AppUtils and screen
 * metrics are written as children of a device element inside a data element of type device-info.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.evledex.util.AppUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取手机设备信息
 */
public final class DeviceInfoCommand extends BaseResponse {

    public DeviceInfoCommand(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "device-info");
        serializer.startTag("", "device");

        // Build strings that may hold markup characters go in CDATA, the rest as escaped text; a
        // null from any of these getters gives an empty element.
        writeTextElement(serializer, "manufacturer", Build.MANUFACTURER);
        writeTextElement(serializer, "brand", Build.BRAND);
        writeTextElement(serializer, "model", AppUtils.getDeviceModel());
        // SDK_INT is an int and is written through the long overload, e.g. 28.
        writeElement(serializer, "sdkVersion", Build.VERSION.SDK_INT);
        writeElement(serializer, "osVersion", Build.VERSION.RELEASE);
        writeElement(serializer, "cpuAbi", Build.CPU_ABI);
        writeElement(serializer, "imei", AppUtils.getImei(context));
        writeElement(serializer, "deviceId", AppUtils.getDeviceId(context));
        writeElement(serializer, "mac", AppUtils.getMacAddress(context));
        writeElement(serializer, "screenWidth", dm.widthPixels);
        writeElement(serializer, "screenHeight", dm.heightPixels);
        // The float density is turned into text first, e.g. 2.75 becomes "2.75", since
        // writeElement has no float overload.
        writeElement(serializer, "density", String.valueOf(dm.density));

        serializer.endTag("", "device");
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
