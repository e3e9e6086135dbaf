/*
 * Builds the audio-list XML reply: every Audio returned by AudioQuery.listAudios becomes one audio
 * element with ten child elements, inside a data element typed audio-list. The document is built
 * in a StringWriter and returned as UTF-8 bytes.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.util.Xml;

import com.evledex.dao.MediaUtils.AudioQuery;
import com.evledex.mgmt.domain.Audio;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取媒体文件<音频文件>列表
 */
public final class AudioListCommand extends BaseResponse {

    public AudioListCommand(Context context) {
        super(context);
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        List<Audio> list = AudioQuery.listAudios(context);
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "audio-list");
        // A null list and an empty list give the same reply, a data element with no audio
        // children.
        if (list != null && !list.isEmpty()) {
            for (Audio audio : list) {
                serializer.startTag("", "audio");
                writeElement(serializer, "id", audio.getId());
                writeElement(serializer, "addDate", audio.getAddDate());
                writeElement(serializer, "modifyDate", audio.getModifyDate());
                // displayName and artist go through writeTextElement; the other fields, title
                // included, go through writeElement.
                writeTextElement(serializer, "displayName", audio.getDisplayName());
                writeElement(serializer, "mimeType", audio.getMimeType());
                writeElement(serializer, "size", audio.getSize());
                writeElement(serializer, "title", audio.getTitle());
                writeElement(serializer, "path", audio.getPath());
                writeTextElement(serializer, "artist", audio.getArtist());
                writeElement(serializer, "duration", audio.getDuration());
                serializer.endTag("", "audio");
            }
        }

        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        // The bytes are encoded as UTF-8 to match the encoding declared in startDocument.
        return tmp.getBytes("UTF-8");
    }
}
