/*
 * Deletes media store entries of one type by id and reports how many the matching query removed,
 * echoing the type name and the id text it was given.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.evledex.dao.MediaUtils.AudioQuery;
import com.evledex.dao.MediaUtils.ImageQuery;
import com.evledex.dao.MediaUtils.VideoQuery;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 删除多媒体：ids为逗号分隔的媒体库_id，mediaType 1图片 2视频 3音乐
 */
public final class MediaDeleteCommand extends BaseResponse {

    private String ids;
    private int mediaType;

    public MediaDeleteCommand(Context context, String ids, int mediaType) {
        super(context);
        this.ids = ids;
        this.mediaType = mediaType;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        // split keeps inner empty parts, drops trailing ones and does not trim, so "1,2," gives
        // ["1","2"] and " 3" stays " 3"; a null or empty string passes an empty array.
        String[] idArray = TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
        // Stays 0 when mediaType is not 1, 2 or 3, since no query is called then.
        int count = 0;
        if (mediaType == 1) {
            count = ImageQuery.deleteByIds(context, idArray);
        } else if (mediaType == 2) {
            count = VideoQuery.deleteByIds(context, idArray);
        } else if (mediaType == 3) {
            count = AudioQuery.deleteByIds(context, idArray);
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "media-delete");
        writeElement(serializer, "mediaType", typeName(mediaType));
        writeElement(serializer, "ids", ids);
        writeElement(serializer, "count", count);
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }

    /**
     * 1图片 2视频 3音乐
     */
    static String typeName(int mediaType) {
        // Package-private so MediaAddCommand writes the same names; the null for any other code
        // makes writeElement emit an empty mediaType element.
        switch (mediaType) {
            case 1:
                return "image";
            case 2:
                return "video";
            case 3:
                return "audio";
            default:
                return null;
        }
    }
}
