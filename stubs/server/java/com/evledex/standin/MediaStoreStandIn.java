package com.evledex.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media provider (MediaStore, authority "media"). Robolectric's own fake
 * keeps every file in one table but answers a query of the images, video or audio collection with
 * all rows, and deletes only by item URI. This provider hands rows, inserts and item URIs to that
 * fake and does what the platform's provider does with a collection: a query gives only the rows
 * of its media type (by MIME type), a delete removes the rows its selection finds there. As on a
 * device, the public directories (DCIM, Music, ...) lie in the storage root the rows' paths start
 * with; Robolectric keeps them apart.
 */
public final class MediaStoreStandIn extends ContentProvider {

    private ContentProvider files;

    /** Puts the stand-in in front of Robolectric's media provider (call in a test's @Before). */
    public static void install() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ContentProvider fake = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).files = fake;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "image/", "video/" or "audio/" for a collection URI (external/images/media ...), else null. */
    private static String typeOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !"media".equals(path.get(2))) {
            return null;
        }
        String kind = path.get(1);
        return "images".equals(kind) ? "image/" : "video".equals(kind) || "audio".equals(kind) ? kind + "/" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String type = typeOf(uri);
        if (type == null) {
            return files.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        String where = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?";
        List<String> args = new ArrayList<>();
        args.add(type + "%");
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return files.query(uri, projection, where, args.toArray(new String[0]), sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (typeOf(uri) == null) {
            return files.delete(uri, selection, selectionArgs);
        }
        List<Long> ids = new ArrayList<>();
        Cursor cursor = query(uri, new String[]{BaseColumns._ID}, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        int count = 0;
        for (long id : ids) {
            count += files.delete(ContentUris.withAppendedId(uri, id), null, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return files.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return files.update(uri, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return files.getType(uri);
    }
}
