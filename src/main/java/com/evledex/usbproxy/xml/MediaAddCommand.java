/*
 * Registers a file the peer has already copied to the phone and reports the media store id it got.
 * For a known type, the matching query refreshes the store for that path. It then lists every
 * entry of that type and takes the id of the first entry whose path is the same string. The reply
 * echoes the type name, path and id, with success true only for an id above zero.
 */
package com.evledex.usbproxy.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.evledex.dao.MediaUtils.AudioQuery;
import com.evledex.dao.MediaUtils.ImageQuery;
import com.evledex.dao.MediaUtils.VideoQuery;
import com.evledex.mgmt.domain.Audio;
import com.evledex.mgmt.domain.Image;
import com.evledex.mgmt.domain.Video;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 添加多媒体：PC已把文件推送到path，刷新媒体库后返回其_id。mediaType 1图片 2视频 3音乐
 */
public final class MediaAddCommand extends BaseResponse {

    /**
     * Compared with each entry's path by exact string equality, so it has to be written the same
     * way the store records it.
     */
    private String path;
    private int mediaType;

    public MediaAddCommand(Context context, String path, int mediaType) {
        super(context);
        this.path = path;
        this.mediaType = mediaType;
    }

    @Override
    public final byte[] buildResponse() throws IOException {
        // Stays -1 when the path is empty or not on disk, when the type is not 1 to 3, or when no
        // entry matches; success is then false.
        long id = -1;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // refreshFile blocks for up to about 6 seconds until the media store has the path.
            if (mediaType == 1) {
                ImageQuery.refreshFile(context, path);
                List<Image> list = ImageQuery.listImages(context);
                if (list != null) {
                    for (Image image : list) {
                        if (path.equals(image.getPath())) {
                            id = image.getId();
                            break;
                        }
                    }
                }
            } else if (mediaType == 2) {
                VideoQuery.refreshFile(context, path);
                List<Video> list = VideoQuery.listVideos(context);
                if (list != null) {
                    for (Video video : list) {
                        if (path.equals(video.getPath())) {
                            id = video.getId();
                            break;
                        }
                    }
                }
            } else if (mediaType == 3) {
                AudioQuery.refreshFile(context, path);
                List<Audio> list = AudioQuery.listAudios(context);
                if (list != null) {
                    for (Audio audio : list) {
                        if (path.equals(audio.getPath())) {
                            id = audio.getId();
                            break;
                        }
                    }
                }
            }
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "data");
        serializer.attribute("", "type", "media-add");
        // Shares MediaDeleteCommand's mapping, so type 2 is written as video and an unknown type
        // as an empty element.
        writeElement(serializer, "mediaType", MediaDeleteCommand.typeName(mediaType));
        writeElement(serializer, "path", path);
        // Example: a video found with id 57 gives id 57 and success true.
        writeElement(serializer, "id", id);
        writeElement(serializer, "success", String.valueOf(id > 0));
        serializer.endTag("", "data");
        serializer.endDocument();
        String tmp = writer.toString();
        writer.close();
        return tmp.getBytes("UTF-8");
    }
}
