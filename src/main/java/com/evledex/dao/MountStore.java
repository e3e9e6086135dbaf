/*
 * Reads, appends and deletes rows of the local mount table through DbOperations, mapping each
 * row's PACKAGE_NAME and CMD columns to a MountEntry.
 */
package com.evledex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evledex.db.sqlite.DbOperations;
import com.evledex.mgmt.domain.MountEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entries in the "mount" table: PACKAGE_NAME holds the package name, CMD the command.
 */
public final class MountStore {
    /**
     * Always returns a list, empty when no cursor or no rows come back. The do-while after
     * moveToFirst makes sure the first row is read too.
     */
    public static ArrayList<MountEntry> getMounts(Context context) {
        ArrayList<MountEntry> list = new ArrayList<MountEntry>();
        Cursor cursor = DbOperations.query(context, "mount", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        MountEntry mount = new MountEntry();
                        mount.setPackageName(cursor.getString(cursor
                                .getColumnIndex("PACKAGE_NAME")));
                        mount.setCommand(cursor.getString(cursor.getColumnIndex("CMD")));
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

    public static void saveMounts(Context context, List<MountEntry> mounts) {
        // Null or empty input inserts nothing.
        if (mounts == null || mounts.size() == 0) {
            return;
        }
        // A single ContentValues is reused. Both keys are overwritten on each pass, and every
        // entry is inserted as a new row, with no check for a package name already stored.
        ContentValues cv = new ContentValues();
        for (MountEntry mount : mounts) {
            cv.put("PACKAGE_NAME", mount.getPackageName());
            cv.put("CMD", mount.getCommand());
            DbOperations.insert(context, "mount", cv);
        }
    }

    /**
     * Deletes every row whose PACKAGE_NAME equals packageName, bound as a selection argument, and
     * returns whatever DbOperations.delete reports.
     */
    public static int deleteMount(Context context, String packageName) {
        return DbOperations.delete(context, "mount", "PACKAGE_NAME=?",
                new String[] {
                    packageName
                });
    }
}
