/*
 * Keeps a process-wide, lazily filled map from package name to the Resource rows read from
 * DatabaseProvider's resource URI. getResources fills the map on first use through refreshCache,
 * which clears it, reads all rows with queryResources and groups them by package name. Within a
 * package, a row is dropped when its resource type id, package id and resource id all equal those
 * of an earlier row. Both methods that touch the map are static synchronized, so the nested call
 * to refreshCache runs under the class lock already held. Nothing here reloads the map once it
 * holds entries.
 */
package com.evledex.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.db.sqlite.ContentHelper;
import com.evledex.db.sqlite.CursorReader;
import com.evledex.mgmt.domain.Resource;
import com.evledex.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Resource查询缓存
 */

public final class ResourceCache {
    /**
     * key是packageName，value为该packageName对应的资源entity集合
     */
    private static final Map<String, ArrayList<Resource>> resourceMap = new HashMap<String, ArrayList<Resource>>();

    private static synchronized void refreshCache(Context context) {
        // Clearing first makes the rebuild start from only the rows returned by the current query.
        if (!resourceMap.isEmpty()) {
            resourceMap.clear();
        }

        Collection<Resource> temps = queryResources(context);
        String packageName;
        ArrayList<Resource> resources;
        for (Resource e : temps) {
            packageName = e.getPackageName();
            resources = resourceMap.get(packageName);
            if (resources != null) {
                // Example: two rows for package a.b with type 2, package id 5 and resource id 9
                // keep only the first, while a later row differing only by resource id 10 is
                // added. The scan is linear in the list size for each row.
                boolean isAvailable = false;
                for (Resource r : resources) {
                    isAvailable = (r.getResourceTypeId() == e.getResourceTypeId()
                            && r.getPackageId() == e.getPackageId() && r.getResourceId() == e
                            .getResourceId());
                    if (isAvailable) {
                        break;
                    }
                }

                if (!isAvailable) {
                    resources.add(e);
                }
            } else {
                resources = new ArrayList<Resource>();
                resources.add(e);
            }
            // For a new package this stores the fresh list; for a known one it re-stores the same
            // list object. A null package name becomes a valid HashMap key.
            resourceMap.put(packageName, resources);
        }
    }

    /**
     * Refills only when the map is empty, so a query that returns no rows is repeated on every
     * call. The returned list is the cached object itself, so a caller's changes alter the cache.
     * An unknown package gets a new empty list that is not stored.
     */
    public static final synchronized ArrayList<Resource> getResources(Context context, String packageName) {
        if (resourceMap.isEmpty()) {
            refreshCache(context);
        }

        ArrayList<Resource> resources = resourceMap.get(packageName);
        if (resources == null) {
            resources = new ArrayList<Resource>();
        }
        return resources;
    }

    private static final ArrayList<Resource> queryResources(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseProvider.getResourceUri();
        cursor = ContentHelper.query(context, resolver, uri, null, null, null, null);
        ArrayList<Resource> resourcelist = new ArrayList<Resource>();
        try {
            // The do-while after moveToFirst covers the first row; when there are no rows, an
            // empty list is returned.
            if (cursor.moveToFirst()) {
                Resource re = null;
                do {
                    re = new Resource();
                    re.setResourceTypeId(CursorReader.getInt(cursor,
                            "RESOURCE_TYPE_ID", 0));
                    re.setResourceId(CursorReader.getInt(cursor, "RESOURCE_ID", 0));
                    re.setPackageId(CursorReader.getInt(cursor, "PACKAGE_ID", 0));
                    re.setChannelId(CursorReader.getInt(cursor, "CHANNEL_ID", 0));
                    re.setPackageName(CursorReader
                            .getString(cursor, "PACKAGE_NAME", null));
                    re.setVersionCode(CursorReader
                            .getInt(cursor, "VERSIONCODE", 0));
                    re.setVersionName(CursorReader
                            .getString(cursor, "VERSIONNAME", null));
                    re.setName(CursorReader.getString(cursor, "NAME", null));
                    re.setIcon(CursorReader.getString(cursor, "ICON", null));
                    re.setUrl(CursorReader.getString(cursor, "URL", null));
                    re.setSize(CursorReader.getInt(cursor, "FILE_SIZE", 0));
                    re.setFirstSpell(CursorReader
                            .getString(cursor, "FIRST_SPELL", null));
                    re.setCreatedDate(CursorReader.getLong(cursor, "CREATED_DATE", 0));
                    re.setNetArchiveCount(CursorReader.getInt(cursor, "NET_ARCHIVE_CNT", 0));
                    re.setExtension(CursorReader.getString(cursor, "EXTENSION", null));
                    // ORIGINAL maps to true only when the column holds exactly 1; any other value,
                    // or the 0 default, gives false.
                    re.setOriginal(1 == CursorReader.getInt(cursor, "ORIGINAL", 0));
                    re.setHttpsUrl(CursorReader.getString(cursor, "SSL_URL", null));
                    resourcelist.add(re);
                } while (cursor.moveToNext());
            }
            return resourcelist;
        } finally {
            // The cursor is closed in finally after the list has been built, including when
            // mapping a row throws.
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
