/*
 * Turns the videos returned by VideoQuery.listVideos into UTF-8 XML. Each item becomes one <video>
 * element inside a <data> root, carrying its id, dates, display name, MIME type, size, title,
 * path, width, height, taken date and duration.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import com.evledex.dao.MediaUtils.VideoQuery;
import com.evledex.mgmt.domain.Video;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取媒体文件<视频文件>列表
 */
public final class VideoListResponse extends BaseResponse {

    public VideoListResponse(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        List<Video> list = VideoQuery.listVideos(context);
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        // The type value "vedio-list" is the literal text readers match on, so it must stay
        // exactly as written.
        serializer.attribute("", "type", "vedio-list");
        // A null or empty list still gives a well-formed document whose <data> element has no
        // children.
        if (list != null && !list.isEmpty()) {
            for (Video video : list) {
                serializer.startTag("", "video");
                writeElement(serializer, "id", video.getId());
                writeElement(serializer, "addDate",video.getAddDate());
                writeElement(serializer, "modifyDate", video.getModifyDate());
                // displayName is the only field written through writeTextElement; every other
                // field goes through writeElement.
                writeTextElement(serializer, "displayName", video.getDisplayName());
                writeElement(serializer, "mimeType", video.getMimeType());
                writeElement(serializer, "size", video.getSize());
                writeElement(serializer, "title", video.getTitle());
                writeElement(serializer, "path",video.getPath());
                writeElement(serializer, "width", video.getWidth());
                writeElement(serializer, "height", video.getHeight());
                writeElement(serializer, "takenDate",video.getTakenDate());
                writeElement(serializer, "duration", video.getDuration());
                serializer.endTag("", "video");
            }
        }

        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
