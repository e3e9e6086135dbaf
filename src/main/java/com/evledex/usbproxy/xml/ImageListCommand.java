/*
 * Lists the pictures returned by ImageQuery as one image element per entry inside a data element
 * of type image-list. The whole list is loaded before serialization starts. Each image element
 * gets the same sixteen children in the same order, and a null string value gives an empty element
 * instead of leaving a child out.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import com.evledex.dao.MediaUtils.ImageQuery;
import com.evledex.mgmt.domain.Image;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取媒体文件<图片文件>列表
 */
public final class ImageListCommand extends BaseResponse {

    public ImageListCommand(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        List<Image> list = ImageQuery.listImages(context);
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "image-list");
        // A null or empty result still yields a valid document: a data element with no image
        // children.
        if (list != null && !list.isEmpty()) {
            for (Image image : list) {
                serializer.startTag("", "image");
                writeElement(serializer, "id", image.getId());
                writeElement(serializer, "addDate", image.getAddDate());
                writeElement(serializer, "modifyDate", image.getModifyDate());
                // Display and album names go in CDATA, since file and folder names may contain
                // characters such as < or &.
                writeTextElement(serializer, "displayName", image.getDisplayName());
                writeElement(serializer, "mimeType", image.getMimeType());
                writeElement(serializer, "size", image.getSize());
                writeElement(serializer, "title", image.getTitle());
                writeElement(serializer, "path", image.getPath());
                writeElement(serializer, "width", image.getWidth());
                writeElement(serializer, "height", image.getHeight());
                writeElement(serializer, "takenDate", image.getTakenDate());
                writeElement(serializer, "orientation", image.getOrientation());
                // Coordinates are converted with String.valueOf before writing, e.g. 31.23 becomes
                // "31.23".
                writeElement(serializer, "latitude", String.valueOf(image.getLatitude()));
                writeElement(serializer, "longitude", String.valueOf(image.getLongtitude()));
                writeTextElement(serializer, "albumName", image.getAlbumName());
                // The flag is written as the text true or false.
                writeElement(serializer, "fromGallery", String.valueOf(image.isFromGallery()));
                serializer.endTag("", "image");
            }
        }

        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
