/*
 * Versioned database stored under the storage root path at guild/mount_bind.db. Its mount table
 * maps a package name to command text, and its data_pack table records pack size, data path and
 * last-modified time per package. Upgrade re-issues the same schema with if not exists, which adds
 * missing tables but never changes existing ones.
 */
package com.evledex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evledex.db.sqlite.VersionedDatabaseHelper;
import com.evledex.libcore.storage.StoragePaths;

public final class MountBindDatabase extends VersionedDatabaseHelper {

    public MountBindDatabase(Context context) {
        super(StoragePaths.getRootPath(context) + "/guild/mount_bind.db");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table mount (PACKAGE_NAME varchar(100), CMD  text)");
        // The composite primary key allows one row for each package name and data path pair.
        db.execSQL("CREATE TABLE data_pack (PACKAGE_NAME varchar(100) not null, PACK_SIZE Long, DATA_PATH varchar(300) not null , LAST_MODIFY Long, primary key(PACKAGE_NAME, DATA_PATH))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db) {
        db.execSQL("create table if not exists mount (PACKAGE_NAME varchar(100), CMD  text)");
        db.execSQL("CREATE TABLE if not exists data_pack (PACKAGE_NAME varchar(100) not null, PACK_SIZE Long, DATA_PATH varchar(300) not null , LAST_MODIFY Long, primary key(PACKAGE_NAME, DATA_PATH))");
    }

}
