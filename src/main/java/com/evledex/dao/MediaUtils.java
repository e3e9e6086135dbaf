/*
 * Reads, looks up, rescans and batch-deletes entries in the MediaStore external image, audio and
 * video tables, with one nested static class per media kind, all built the same way. Each list
 * method runs one query sorted by DATE_ADDED descending and maps every row with a positive _ID
 * into a domain object through CursorReader. getPathById and the private getIdByPath translate in
 * opposite directions between a row's _ID and its DATA file path, and refreshFile polls
 * getIdByPath until the media scanner has indexed a newly written file. No state is shared between
 * calls: each method opens and closes its own cursor.
 */
package com.evledex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evledex.db.sqlite.CursorReader;
import com.evledex.mgmt.domain.Audio;
import com.evledex.mgmt.domain.Image;
import com.evledex.mgmt.domain.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 媒体工具集
 */
public final class MediaUtils {

    /**
     * 图片查询器
     */
    public static final class ImageQuery {
        /**
         * Columns fetched for each image row; listImages reads each of these by name, so any
         * column read there has to stay listed here.
         */
        private static final String[] PROJECTION = { MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE,
                // The item's specific orientation
                MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME };

        /**
         * Returns null when the resolver gives no cursor, and otherwise a list, possibly empty,
         * ordered newest-added first. The finally block closes the cursor even if mapping a row
         * throws.
         */
        public static List<Image> listImages(Context context) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " desc");
            List<Image> lyst = null;
            // The public DCIM directory path is resolved once, before the loop, and then used as a
            // prefix test on every row's path.
            File galleryRootFile = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String galleryRootPath = galleryRootFile.getAbsolutePath();
            if (cursor != null) {
                try {
                    // The list is created only once a cursor exists, which is what separates a
                    // null result (no cursor) from an empty one (no rows).
                    lyst = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Image image = null;
                        // The -1 default together with the > 0 test drops rows without a usable
                        // _ID, so such rows never reach the list.
                        long id_ = CursorReader.getLong(cursor, MediaStore.MediaColumns._ID, -1);
                        if (id_ > 0) {
                            image = new Image();
                            image.setId(id_);
                            image.setAddDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_ADDED, 0));
                            image.setAlbumName(CursorReader.getString(cursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, null));
                            image.setDisplayName(CursorReader.getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME, null));
                            image.setHeight(CursorReader.getInt(cursor, MediaStore.MediaColumns.HEIGHT, 0));
                            image.setLatitude(CursorReader.getDouble(cursor, MediaStore.Images.ImageColumns.LATITUDE));
                            image.setLongtitude(CursorReader.getDouble(cursor, MediaStore.Images.ImageColumns.LONGITUDE));
                            image.setMimeType(CursorReader.getString(cursor, MediaStore.MediaColumns.MIME_TYPE, "*/*"));
                            image.setModifyDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED, 0));
                            image.setOrientation(CursorReader.getInt(cursor, MediaStore.Images.ImageColumns.ORIENTATION, 0));
                            String path = CursorReader.getString(cursor, MediaStore.MediaColumns.DATA, null);
                            // fromGallery is set only for a non-empty path. For example, with a
                            // DCIM root of /storage/emulated/0/DCIM, the path
                            // /storage/emulated/0/DCIM/Camera/a.jpg gives true and
                            // /storage/emulated/0/Pictures/b.png gives false; a null or empty path
                            // leaves the field unset here.
                            if (!TextUtils.isEmpty(path)) {
                                image.setFromGallery(path.startsWith(galleryRootPath));
                            }
                            image.setPath(path);
                            image.setSize(CursorReader.getLong(cursor, MediaStore.MediaColumns.SIZE, 0));
                            image.setTakenDate(CursorReader.getLong(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN, 0));
                            image.setTitle(CursorReader.getString(cursor, MediaStore.MediaColumns.TITLE, null));
                            image.setWidth(CursorReader.getInt(cursor, MediaStore.MediaColumns.WIDTH, 0));
                        }
                        // image is non-null only when the _ID check above passed.
                        if (image != null) {
                            lyst.add(image);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return lyst;
        }

        /**
         * 根据_id获取图片路径
         *
         * @param identity 数据库中的_id 作为唯一标记
         * @return 对应图片路径
         */
        public static String getPathById(Context context, String identity) {
            // A null or empty id returns null before any query is made.
            if (TextUtils.isEmpty(identity)) {
                return null;
            }

            // Selects only the DATA column of the row whose _ID equals identity, which is passed
            // as a bound selection argument.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
                    MediaStore.Images.Media._ID + "=?", new String[] { identity }, null);

            if (null != cursor) {
                try {
                    // Only the first row is read. Any exception while reading is printed, the
                    // cursor is still closed in finally, and control falls through to the final
                    // return null.
                    cursor.moveToFirst();
                    return CursorReader.getString(cursor, MediaStore.Images.Media.DATA, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // Reached when no cursor came back or reading the row failed.
            return null;
        }

        /**
         * 通过全路径File获取要添加的图片id
         *
         * @return >0 添加成功
         */
        private static long getIdByPath(Context context, String path) {
            // -1 stands for not found and is also handed to CursorReader as the default;
            // refreshFile treats any value not above 0 as not yet indexed.
            long id = -1;
            if (TextUtils.isEmpty(path)) {
                return -1;
            }
            // Reverse lookup by exact equality on DATA, so the path has to match the stored string
            // character for character.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
            if (null != cursor) {
                try {
                    cursor.moveToFirst();
                    id = CursorReader.getLong(cursor, MediaStore.Images.Media._ID, id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return id;
        }

        /**
         * 在添加媒体后通过全路径刷新媒体目录
         */
        public static void refreshFile(Context context, String filePath) {
            // The scan broadcast asks the media scanner to index the file asynchronously, which is
            // why the loop below polls instead of querying once.
            Uri uri = Uri.fromFile(new File(filePath));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // The latch is never counted down, so each await simply waits out the full 500 ms
            // timeout before the next lookup.
            CountDownLatch cdl = new CountDownLatch(1);
            // i counts failed polls. The loop ends when the file has a positive _ID, or after the
            // check made with i = 11. That is at most 12 lookups and about 6 seconds, and the
            // calling thread is blocked the whole time.
            int i = 0;
            long imageId;
            while (true) {
                try {
                    cdl.await(500, TimeUnit.MILLISECONDS);
                    imageId = getIdByPath(context, filePath);
                    if (imageId > 0 || i > 10) {
                        break;
                    }
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 根据多媒体ids删除图片
         */
        public static int deleteByIds(Context context, String... ids) {
            ContentResolver resolver = context.getContentResolver();
            int deleteCount = 0;
            // Null or empty ids skip the batch entirely and return 0.
            if (ids != null && ids.length > 0) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ArrayList<ContentProviderOperation> deleteOps = new ArrayList<>();
                // Each id becomes its own delete operation matched on _ID, and all of them go to
                // the images provider's authority in one applyBatch call.
                for (int i = 0; i < ids.length; i++) {
                    deleteOps.add(ContentProviderOperation.newDelete(contentUri)
                            .withSelection(BaseColumns._ID + "=?", new String[] { ids[i] }).build());
                }
                try {
                    // applyBatch returns one result per operation, so after a successful batch
                    // deleteCount equals ids.length. The per-row count inside each result is not
                    // summed.
                    ContentProviderResult[] results = resolver.applyBatch(contentUri.getAuthority(), deleteOps);
                    if (null != results) {
                        deleteCount = results.length;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return deleteCount;
        }
    }

    /**
     * 音频查询器
     * 
     */
    public static final class AudioQuery {
        /**
         * Audio columns, adding ARTIST and DURATION to the common media columns; listAudios reads
         * each of them by name.
         */
        private static final String[] PROJECTION = { MediaStore.MediaColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE };

        /**
         * Same contract as listImages: null without a cursor, otherwise newest-added first, with
         * the cursor closed in finally. There is no DCIM check for audio.
         */
        public static final List<Audio> listAudios(Context context) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " desc");
            List<Audio> lyst = null;
            if (cursor != null) {
                try {
                    lyst = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Audio audio = null;
                        // Rows whose _ID is missing or not positive are skipped, so each audio in
                        // the list has a real id.
                        long id = CursorReader.getLong(cursor, MediaStore.MediaColumns._ID, -1);
                        if (id > 0) {
                            audio = new Audio();
                            audio.setId(id);
                            audio.setAddDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_ADDED, 0));
                            audio.setDisplayName(CursorReader.getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME, null));
                            audio.setMimeType(CursorReader.getString(cursor, MediaStore.MediaColumns.MIME_TYPE, "*/*"));
                            audio.setModifyDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED, 0));
                            audio.setPath(CursorReader.getString(cursor, MediaStore.MediaColumns.DATA, null));
                            audio.setSize(CursorReader.getLong(cursor, MediaStore.MediaColumns.SIZE, 0));
                            audio.setTitle(CursorReader.getString(cursor, MediaStore.MediaColumns.TITLE, null));
                            audio.setArtist(CursorReader.getString(cursor, MediaStore.Audio.AudioColumns.ARTIST, null));
                            audio.setDuration(CursorReader.getLong(cursor, MediaStore.Audio.AudioColumns.DURATION, 0));
                        }
                        if (audio != null) {
                            lyst.add(audio);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return lyst;
        }

        /**
         * 根据_id获取音频路径
         *
         * @param identity 数据库中的_id 作为唯一标记
         * @return 对应音频路径
         */
        public static String getPathById(Context context, String identity) {
            // A null or empty id returns null without querying.
            if (TextUtils.isEmpty(identity)) {
                return null;
            }

            // Looks up the DATA path of the single audio row whose _ID is bound to identity.
            Cursor cursor =
                    context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Audio.Media.DATA },
                            MediaStore.Audio.Media._ID + "=?", new String[] { identity }, null);

            if (null != cursor) {
                try {
                    // Reads the first row only; an exception is printed and the method then
                    // returns null after the cursor is closed.
                    cursor.moveToFirst();
                    return CursorReader.getString(cursor, MediaStore.Audio.Media.DATA, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * 通过全路径File获取要添加的音频id
         *
         * @return >0 添加成功
         */
        private static long getIdByPath(Context context, String path) {
            // -1 marks "not found" and is the fallback passed to CursorReader, so refreshFile
            // keeps polling while this stays at or below 0.
            long id = -1;
            if (TextUtils.isEmpty(path)) {
                return -1;
            }
            // Matches the audio table's DATA column exactly against the given path.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
                    new String[] { path }, null);
            if (null != cursor) {
                try {
                    cursor.moveToFirst();
                    id = CursorReader.getLong(cursor, MediaStore.Audio.Media._ID, id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return id;
        }

        /**
         * 保存文件后刷新系统媒体
         * 
         * @param filePath 文件路径
         */
        public static void refreshFile(Context context, String filePath) {
            // Broadcasts a scan request for the saved audio file and then polls the audio table
            // until the scanner has added the row.
            Uri uri = Uri.fromFile(new File(filePath));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // The latch only serves as a 500 ms timed wait, because nothing counts it down.
            CountDownLatch cdl = new CountDownLatch(1);
            // Up to 12 polls (i from 0 to 11) spaced about 500 ms apart; the loop stops early once
            // a positive _ID appears, and blocks the caller until then.
            int i = 0;
            long imageId;
            while (true) {
                try {
                    cdl.await(500, TimeUnit.MILLISECONDS);
                    imageId = getIdByPath(context, filePath);
                    if (imageId > 0 || i > 10) {
                        break;
                    }
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 根据多媒体ids,删除所对应的音频
         */
        public static int deleteByIds(Context context, String... ids) {
            ContentResolver resolver = context.getContentResolver();
            int deleteCount = 0;
            // With no ids there is nothing to delete and 0 is returned.
            if (ids != null && ids.length > 0) {
                Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ArrayList<ContentProviderOperation> deleteOps = new ArrayList<>();
                // Builds one _ID-matched delete per id against the audio content URI and runs them
                // as one batch on its authority.
                for (int i = 0; i < ids.length; i++) {
                    deleteOps.add(ContentProviderOperation.newDelete(contentUri)
                            .withSelection(BaseColumns._ID + "=?", new String[] { ids[i] }).build());
                }
                try {
                    // The result array has one entry per operation, so on success the returned
                    // value is the number of ids passed in.
                    ContentProviderResult[] results = resolver.applyBatch(contentUri.getAuthority(), deleteOps);
                    if (null != results) {
                        deleteCount = results.length;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return deleteCount;
        }
    }

    /**
     * 视频查询器
     */
    public static final class VideoQuery {
        /**
         * Video columns, adding DATE_TAKEN, DURATION, WIDTH and HEIGHT; each is read by name in
         * listVideos.
         */
        private static final String[] PROJECTION = { MediaStore.MediaColumns._ID,
                MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.WIDTH };

        /**
         * Returns null when there is no cursor, otherwise the videos newest-added first; the
         * cursor is closed in finally.
         */
        public static final List<Video> listVideos(Context context) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " desc");
            List<Video> lyst = null;
            if (cursor != null) {
                try {
                    lyst = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Video video = null;
                        // The -1 default and the > 0 check leave out rows without a positive _ID.
                        long id = CursorReader.getLong(cursor, MediaStore.MediaColumns._ID, -1);
                        if (id > 0) {
                            video = new Video();
                            video.setId(id);
                            video.setAddDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_ADDED, 0));
                            video.setDisplayName(CursorReader.getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME, null));
                            video.setMimeType(CursorReader.getString(cursor, MediaStore.MediaColumns.MIME_TYPE, "*/*"));
                            video.setModifyDate(CursorReader.getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED, 0));
                            video.setPath(CursorReader.getString(cursor, MediaStore.MediaColumns.DATA, null));
                            video.setSize(CursorReader.getLong(cursor, MediaStore.MediaColumns.SIZE, 0));
                            video.setTitle(CursorReader.getString(cursor, MediaStore.MediaColumns.TITLE, null));
                            video.setDuration(CursorReader.getLong(cursor, MediaStore.Video.VideoColumns.DURATION, 0));
                            video.setWidth(CursorReader.getInt(cursor, MediaStore.MediaColumns.WIDTH, 0));
                            video.setHeight(CursorReader.getInt(cursor, MediaStore.MediaColumns.HEIGHT, 0));
                            video.setTakenDate(CursorReader.getLong(cursor, MediaStore.Video.VideoColumns.DATE_TAKEN, 0));
                        }
                        if (video != null) {
                            lyst.add(video);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return lyst;
        }

        /**
         * 根据_id获取视频路径
         *
         * @param identity 数据库中的_id 作为唯一标记
         * @return 对应视频路径
         */
        public static String getPathById(Context context, String identity) {
            // An empty or null id gives null at once.
            if (TextUtils.isEmpty(identity)) {
                return null;
            }

            // Fetches the DATA path of the video row whose _ID matches the bound identity.
            Cursor cursor =
                    context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Video.Media.DATA },
                            MediaStore.Video.Media._ID + "=?", new String[] { identity }, null);

            if (null != cursor) {
                try {
                    // Only the first row is used; on any exception the trace is printed and null
                    // is returned once the cursor is closed.
                    cursor.moveToFirst();
                    return CursorReader.getString(cursor, MediaStore.Video.Media.DATA, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * 通过全路径File获取要添加的视频id
         *
         * @return >0 添加成功
         */
        private static long getIdByPath(Context context, String path) {
            // -1 means no matching row and doubles as CursorReader's default; values above 0 are
            // the ids refreshFile waits for.
            long id = -1;
            if (TextUtils.isEmpty(path)) {
                return -1;
            }
            // Exact match on the video table's DATA column against the full path.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=?",
                    new String[] { path }, null);
            if (null != cursor) {
                try {
                    cursor.moveToFirst();
                    id = CursorReader.getLong(cursor, MediaStore.Video.Media._ID, id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return id;
        }

        /**
         * 保存文件后刷新系统媒体
         * 
         * @param filePath 文件路径
         */
        public static void refreshFile(Context context, String filePath) {
            // Requests an asynchronous media scan of the file and then polls until the video table
            // holds a row for that path.
            Uri uri = Uri.fromFile(new File(filePath));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // Never counted down, so each await is a fixed 500 ms pause.
            CountDownLatch cdl = new CountDownLatch(1);
            // Stops on a positive id or after the check with i = 11, so there are at most 12
            // queries and roughly 6 seconds of blocking.
            int i = 0;
            long videoId;
            while (true) {
                try {
                    cdl.await(500, TimeUnit.MILLISECONDS);
                    videoId = getIdByPath(context, filePath);
                    if (videoId > 0 || i > 10) {
                        break;
                    }
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 根据多媒体ids删除视频
         */
        public static int deleteByIds(Context context, String... ids) {
            ContentResolver resolver = context.getContentResolver();
            int deleteCount = 0;
            // Null or empty ids produce no batch and a count of 0.
            if (ids != null && ids.length > 0) {
                Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ArrayList<ContentProviderOperation> deleteOps = new ArrayList<>();
                // One delete per id, matched on _ID, all applied in a single batch on the video
                // provider's authority.
                for (int i = 0; i < ids.length; i++) {
                    deleteOps.add(ContentProviderOperation.newDelete(contentUri)
                            .withSelection(BaseColumns._ID + "=?", new String[] { ids[i] }).build());
                }
                try {
                    // deleteCount becomes the number of operation results, which equals the number
                    // of ids when the batch completes.
                    ContentProviderResult[] results = resolver.applyBatch(contentUri.getAuthority(), deleteOps);
                    if (null != results) {
                        deleteCount = results.length;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return deleteCount;
        }
    }
}
