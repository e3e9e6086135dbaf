/*
 * Answers a heartbeat with a data element of type heartbeat that holds only the phone's current
 * time.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 心跳应答，带上手机当前时间
 */
public final class HeartbeatCommand extends BaseResponse {

    public HeartbeatCommand(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "heartbeat");
        // Wall-clock milliseconds since 1970 UTC, written through the long overload, so the value
        // follows the phone's clock setting.
        writeElement(serializer, "time", System.currentTimeMillis());
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
