/*
 * Builds the error reply: a data element of type error whose only child holds the code text given
 * to the constructor.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 错误应答：404 未知命令或缺少参数，500 处理命令时出错
 */
public final class ErrorCommand extends BaseResponse {

    /**
     * Written as given, so "404" becomes the code element's text; a null code gives an empty code
     * element, not an exception.
     */
    private String code;

    public ErrorCommand(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "error");
        writeElement(serializer, "code", code);
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
