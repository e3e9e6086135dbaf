/*
 * Opens or creates a SQLite database at a path, or in memory when the name is null, and brings it
 * to a fixed schema version, keeping the writable handle for later calls. A stored version of 0
 * calls onCreate, and any other mismatch calls onUpgrade. Either hook runs in one transaction
 * together with setVersion, so if the hook throws, neither its changes nor the new version are
 * committed.
 */
package com.evledex.db.sqlite;

import android.database.sqlite.SQLiteDatabase;

public abstract class VersionedDatabaseHelper {

	private static final String TAG = "d";

	private final int version;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private SQLiteDatabase database = null;
	private boolean opening = false;

	public VersionedDatabaseHelper(String sqlName) {
		name = sqlName;
		this.factory = null;
		// Every helper targets version 24, and onUpgrade is not told which version it is upgrading
		// from.
		version = 24;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen() && !database.isReadOnly())
			return database;

		// The flag is set while opening, so a call from inside onCreate or onUpgrade fails here
		// instead of opening the file a second time.
		if (opening)
			throw new IllegalStateException(
					"getWritableDatabase called recursively");

		boolean success = false;
		SQLiteDatabase db = null;
		try {
			opening = true;

			if (name == null)
				db = SQLiteDatabase.create(null);
			else
				db = SQLiteDatabase.openOrCreateDatabase(name, factory);

			int version = db.getVersion();

			if (version != this.version) {
				db.beginTransaction();

				try {
					if (version == 0)
						onCreate(db);
					else
						onUpgrade(db);

					db.setVersion(this.version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			success = true;
		} finally {
			opening = false;

			// On success, any previously cached handle is closed before the new one replaces it.
			// On failure, the new handle is closed and the cache is left unchanged.
			if (success) {
				if (this.database != null) {
					try {
						this.database.close();
					} catch (Exception e) {
					}
				}

				this.database = db;
			} else {
				if (db != null)
					db.close();
			}
		}

		return this.database;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db);
}
