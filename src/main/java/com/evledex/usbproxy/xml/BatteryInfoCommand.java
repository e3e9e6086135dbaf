/*
 * Reports the battery state from the last battery broadcast as a data element of type battery-info
 * with one battery child. Its numeric fields go through BaseResponse's long overload of
 * writeElement.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取电池信息（来自系统粘性广播ACTION_BATTERY_CHANGED）
 */
public final class BatteryInfoCommand extends BaseResponse {

    public BatteryInfoCommand(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        // With a null receiver nothing is registered; the call just returns the sticky battery
        // intent, or null when none has been sent yet.
        Intent battery = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "battery-info");
        // Without the sticky broadcast there is nothing to report, so the data element stays empty.
        if (battery != null) {
            serializer.startTag("", "battery");
            // A missing level or scale extra is written as -1, so a reader has to treat -1 as
            // unknown before dividing level by scale, e.g. 45 of 100.
            writeElement(serializer, "level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            writeElement(serializer, "scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            writeElement(serializer, "status", battery.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN));
            writeElement(serializer, "health", battery.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN));
            writeElement(serializer, "plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            writeElement(serializer, "voltage", battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            // Temperature is in tenths of a degree Celsius, so 312 means 31.2 degrees; voltage is
            // in millivolts.
            writeElement(serializer, "temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
            // Technology is a string extra and may be absent, which gives an empty technology
            // element.
            writeElement(serializer, "technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            serializer.endTag("", "battery");
        }
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
