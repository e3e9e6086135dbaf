/*
 * Base of the USB proxy's command replies: each subclass's buildResponse writes one XML document
 * into bytes, and callers go through toBytes, which turns a build failure into an unchecked
 * exception. The static helpers write single-value child elements, either as escaped text or as
 * CDATA.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 命令应答基类：子类生成应答xml，由ResponseSink加上8字节长度头后发出
 */
public abstract class BaseResponse {

    /**
     * Subclasses use it to reach the system: BatteryInfoCommand registers for the battery
     * broadcast, DeviceInfoCommand reads resources, and the media commands pass it to their
     * queries.
     */
    protected Context context;

    public BaseResponse(Context context) {
        this.context = context;
    }

    /**
     * 生成应答内容（UTF-8 xml）
     */
    public abstract byte[] buildResponse() throws IOException;

    /**
     * An IOException while building is rethrown unchecked, so the dispatcher answers with its
     * "500" error instead.
     */
    public byte[] toBytes() {
        try {
            return buildResponse();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 写入一个文本节点，null写为空节点
     */
    protected static void writeElement(XmlSerializer serializer, String name, String value)
            throws IOException {
        serializer.startTag("", name);
        if (value != null) {
            serializer.text(value);
        }
        serializer.endTag("", name);
    }

    /**
     * Int arguments widen to this overload, so a battery level of 87 is written as the text 87.
     */
    protected static void writeElement(XmlSerializer serializer, String name, long value)
            throws IOException {
        writeElement(serializer, name, String.valueOf(value));
    }

    /**
     * 写入一个CDATA节点，用于名称等可能含有特殊字符的文本
     */
    protected static void writeTextElement(XmlSerializer serializer, String name, String value)
            throws IOException {
        serializer.startTag("", name);
        if (value != null) {
            serializer.cdsect(value);
        }
        serializer.endTag("", name);
    }
}
