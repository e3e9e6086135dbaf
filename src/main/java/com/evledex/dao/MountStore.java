package com.evledex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evledex.db.sqlite.DbOperations;
import com.evledex.mgmt.domain.NamePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores pairs in the "mount" table: PACKAGE_NAME goes to the title and CMD to the subtitle.
 */
public final class MountStore {
    public static ArrayList<NamePair> getMounts(Context context) {
        ArrayList<NamePair> list = new ArrayList<NamePair>();
        // A null cursor or no rows gives an empty list, never null.
        Cursor cursor = DbOperations.query(context, "mount", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        NamePair mount = new NamePair();
                        mount.setTitle(cursor.getString(cursor
                                .getColumnIndex("PACKAGE_NAME")));
                        mount.setSubtitle(cursor.getString(cursor.getColumnIndex("CMD")));
                        list.add(mount);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return list;
    }

    public static void saveMounts(Context context, List<NamePair> mounts) {
        if (mounts == null || mounts.size() == 0) {
            return;
        }
        // One ContentValues is reused; both keys are overwritten on every pass, so no value
        // carries over between rows.
        ContentValues cv = new ContentValues();
        for (NamePair mount : mounts) {
            cv.put("PACKAGE_NAME", mount.getTitle());
            cv.put("CMD", mount.getSubtitle());
            // Rows are inserted one at a time, and nothing here checks for an existing row first.
            DbOperations.insert(context, "mount", cv);
        }
    }

    /**
     * Removes every row with this package name.
     */
    public static int deleteMount(Context context, String packageName) {
        return DbOperations.delete(context, "mount", "PACKAGE_NAME=?",
                new String[] {
                    packageName
                });
    }
}
