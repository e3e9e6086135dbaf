/*
 * Maps rows of the installed-apps table behind DatabaseProvider.getAppUri() to InstalledApp
 * objects and back, keyed by PACKAGE_NAME. Full-row reads go through buildFromCursor, which drops
 * this app's own package, and the writers skip it too via PackageUtils.isSelfPackage. insertAll,
 * updateAll and deleteByPackageNames send one ContentProviderOperation per item in a single
 * applyBatch call and notify observers when the returned count is positive. save tries a single
 * update and falls back to insertAll. Before each insert or update, trimLongFields cuts name and
 * versionName to 100 characters.
 */
package com.evledex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.data.enums.StorageType;
import com.evledex.db.schema.AppTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.db.sqlite.CursorReader;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public final class PackageInfoDao {

	/**
	 * Projects only the NAME column, so index 0 is that column. The result is null when the
	 * package has no row.
	 */
	public static String findAppName(Context ctx, String packageName) {
		String[] args = new String[]{packageName};
		Cursor cr = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getAppUri(),
				new String[]{AppTable.NAME}, "PACKAGE_NAME=?", args, null);
		try {
			return cr.moveToFirst() ? cr.getString(0) : null;
		} finally {
			cr.close();
		}
	}

	/**
	 * Returns null both when no row matches and when packageName is this app's own, since
	 * buildFromCursor yields null for it.
	 */
	public static InstalledApp findByPackageName(Context ctx, String packageName) {
		InstalledApp app = null;
		String[] args = new String[]{packageName};
		Cursor cr = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getAppUri(),
				null, "PACKAGE_NAME=?", args, null);
		try {
			if (cr.moveToFirst()) {
				app = buildFromCursor(ctx, cr);
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return app;
	}

	/**
	 * An empty cursor returns the empty list from inside the try, and the finally still closes the
	 * cursor.
	 */
	public static final List<InstalledApp> findAll(Context ctx) {
		Cursor cursor = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getAppUri(),
				null, null, null, null);
		List<InstalledApp> items = new ArrayList<InstalledApp>();
		try {
			if (!cursor.moveToFirst()) {
				return items;
			}
			do {
				InstalledApp item = buildFromCursor(ctx, cursor);
				if (item != null) {
					items.add(item);
				}
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Picks rows with UPGRADABLE_CNT above zero, APP_TYPE other than 1, and IGNORE_UPDATE of 0.
	 * Items that buildFromCursor would mark ignoreUpdate are therefore never returned.
	 */
	public static List<InstalledApp> findUpgradable(Context ctx) {
		Cursor cursor = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getAppUri(),
				null, "UPGRADABLE_CNT>0 and APP_TYPE!=1 and IGNORE_UPDATE=0", null, null);

		List<InstalledApp> items = new ArrayList<InstalledApp>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				InstalledApp item = buildFromCursor(ctx, cursor);
				if (item != null) {
					items.add(item);
				}
			}
			cursor.close();
		}
		return items;
	}

	/**
	 * Returns null for this app's own package; otherwise every column is read into a new
	 * InstalledApp. PackageUtils.checkPackageName is called on each other id before mapping.
	 */
	private static InstalledApp buildFromCursor(Context ctx, Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex(AppTable.PACKAGE_NAME));
		// this app's own package is never returned
		if (ctx.getPackageName().equals(id)) {
			return null;
		}
		PackageUtils.checkPackageName(id);

		InstalledApp app = new InstalledApp();

		app.setId(id);
		app.setName(cursor.getString(cursor.getColumnIndex(AppTable.NAME)));
		app.setSize(cursor.getLong(cursor.getColumnIndex(AppTable.FILE_SIZE)));
		app.setVersionCode(cursor.getInt(cursor.getColumnIndex(AppTable.VERSION_CODE)));
		app.setVersionName(cursor.getString(cursor.getColumnIndex(AppTable.VERSION_NAME)));
		String resource = cursor.getString(cursor.getColumnIndex(AppTable.INSTALL_LOCATION));
		// Enum.valueOf needs INSTALL_LOCATION to hold the exact name of a StorageType constant, as
		// insertAll and updateAll store it via name(). Any other text throws
		// IllegalArgumentException, and a null value throws NullPointerException.
		app.setResource(Enum.valueOf(StorageType.class, resource));

		app.setTimestamp(cursor.getLong(cursor.getColumnIndex(AppTable.CREATED_DATE)));
		app.setFirstSpell(cursor.getString(cursor.getColumnIndex(AppTable.FIRST_SPELL)));
		app.setUpgradableCount(cursor.getInt(cursor.getColumnIndex(AppTable.UPGRADABLE_CNT)));
		app.setSignatures(cursor.getString(cursor.getColumnIndex(AppTable.SIGNATURES_STR)));
		app.setAppType(cursor.getInt(cursor.getColumnIndex(AppTable.APP_TYPE)));
		app.setInstallPath(cursor.getString(cursor.getColumnIndex(AppTable.INSTALL_PATH)));

		app.setStartTime(cursor.getLong(cursor.getColumnIndex(AppTable.START_TIME)));
		app.setDurationTime(cursor.getLong(cursor.getColumnIndex(AppTable.DURATION_TIME)));

		// ARCHIVE_CNT_L holds priority, which save writes. ARCHIVE_CNT_R holds flags, which no
		// method in this class writes.
		app.setPriority(CursorReader.getInt(cursor, AppTable.ARCHIVE_CNT_L, 0));
		app.setFlags(CursorReader.getInt(cursor, AppTable.ARCHIVE_CNT_R, 0));
		// Only the value 1 counts as ignored; any other number reads as not ignored.
		app.setIgnoreUpdate(CursorReader.getInt(cursor, AppTable.IGNORE_UPDATE, 0) == 1);
		app.setUpdateTime(CursorReader.getLong(cursor, AppTable.ARCHIVE_UPDATE_TIME, 0L));
		return app;
	}

	/**
	 * Builds one delete per item, keyed on its id, and applies them together; an empty list
	 * returns 0 before any resolver call.
	 */
	public static int deleteByPackageNames(Context ctx, List<InstalledApp> items) {
		if (items.isEmpty()) {
			return 0;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Uri uri = DatabaseProvider.getAppUri();
		for (InstalledApp info : items) {
			ops.add(ContentProviderOperation.newDelete(uri)
					.withSelection("PACKAGE_NAME=?", new String[]{info.getId()}).build());
		}
		int n = ContentHelper.applyBatch(ctx.getContentResolver(), uri, ops);
		if (n > 0) {
			ctx.getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	/**
	 * Items for this app's own package are skipped, and trimLongFields shortens the rest in place,
	 * which changes the caller's objects. APP_TYPE, IGNORE_UPDATE and the ARCHIVE columns are not
	 * written. Nothing is returned, but observers are notified when applyBatch reports a positive
	 * count.
	 */
	public static void insertAll(Context ctx, List<InstalledApp> infos) {
		if (infos.size() == 0) {
			return;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Uri uri = DatabaseProvider.getAppUri();
		for (InstalledApp p : infos) {
			if (PackageUtils.isSelfPackage(ctx, p.getId())) {
				continue;
			}
			trimLongFields(p);
			ContentValues values = new ContentValues();
			values.put(AppTable.PACKAGE_NAME, p.getId());
			values.put(AppTable.NAME, p.getName());
			values.put(AppTable.FILE_SIZE, p.getSize());
			values.put(AppTable.VERSION_CODE, p.getVersionCode());
			values.put(AppTable.VERSION_NAME, p.getVersionName());
			values.put(AppTable.INSTALL_LOCATION, p.getResource().name());

			values.put(AppTable.CREATED_DATE, p.getTimestamp());
			values.put(AppTable.FIRST_SPELL, p.getFirstSpell());
			values.put(AppTable.UPGRADABLE_CNT, p.getUpgradableCount());
			values.put(AppTable.SIGNATURES_STR, p.getSignatures());
			values.put(AppTable.INSTALL_PATH, p.getInstallPath());

			values.put(AppTable.START_TIME, p.getStartTime());
			values.put(AppTable.DURATION_TIME, p.getDurationTime());
			operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
		}
		int n = ContentHelper.applyBatch(ctx.getContentResolver(), uri, operations);
		if (n > 0) {
			ctx.getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * Works like insertAll but issues updates keyed on PACKAGE_NAME. It leaves out UPGRADABLE_CNT,
	 * START_TIME and DURATION_TIME, so those stored values survive. Items with no existing row are
	 * not inserted.
	 */
	public static int updateAll(Context ctx, List<InstalledApp> infos) {
		if (infos.size() == 0) {
			return 0;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Uri uri = DatabaseProvider.getAppUri();
		for (InstalledApp p : infos) {
			if (PackageUtils.isSelfPackage(ctx, p.getId())) {
				continue;
			}
			trimLongFields(p);
			ContentValues values = new ContentValues();
			values.put(AppTable.PACKAGE_NAME, p.getId());
			values.put(AppTable.NAME, p.getName());
			values.put(AppTable.FILE_SIZE, p.getSize());
			values.put(AppTable.VERSION_CODE, p.getVersionCode());
			values.put(AppTable.VERSION_NAME, p.getVersionName());
			values.put(AppTable.INSTALL_LOCATION, p.getResource().name());

			values.put(AppTable.CREATED_DATE, p.getTimestamp());
			values.put(AppTable.FIRST_SPELL, p.getFirstSpell());
			values.put(AppTable.SIGNATURES_STR, p.getSignatures());
			values.put(AppTable.INSTALL_PATH, p.getInstallPath());

			operations.add(ContentProviderOperation.newUpdate(uri).withValues(values)
					.withSelection("PACKAGE_NAME=?", new String[]{p.getId()}).build());
		}
		int n = ContentHelper.applyBatch(ctx.getContentResolver(), uri, operations);
		if (n > 0) {
			ctx.getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	/**
	 * Cuts name and versionName to 100 chars in place. For example, a 150-char name keeps chars 0 to 99,
	 * and null values are left alone.
	 */
	private static void trimLongFields(InstalledApp item) {
		String name = item.getName();
		if (name != null && name.length() > 100) {
			item.setName(name.substring(0, 100));
		}
		String sourceDir = item.getVersionName();
		if (sourceDir != null && sourceDir.length() > 100) {
			item.setVersionName(sourceDir.substring(0, 100));
		}
	}

	/**
	 * Writes a partial row: package name, version fields, name, install path, and ARCHIVE_CNT_L
	 * from priority. ARCHIVE_UPDATE_TIME is stamped with the current time only when priority is
	 * positive, so saving priority 3 records the moment, while saving 0 keeps the old stamp.
	 */
	public static void save(Context ctx, InstalledApp item) {
		ContentValues values = new ContentValues();
		trimLongFields(item);
		values.put(AppTable.PACKAGE_NAME, item.getId());
		values.put(AppTable.VERSION_CODE, item.getVersionCode());
		values.put(AppTable.VERSION_NAME, item.getVersionName());
		values.put(AppTable.NAME, item.getName());
		values.put(AppTable.INSTALL_PATH, item.getInstallPath());
		int sortWeight = item.getPriority();
		values.put(AppTable.ARCHIVE_CNT_L, sortWeight);
		if (sortWeight > 0) {
			values.put(AppTable.ARCHIVE_UPDATE_TIME, System.currentTimeMillis());
		}

		int n = ContentHelper.update(ctx, ctx.getContentResolver(), DatabaseProvider.getAppUri(),
				values, "PACKAGE_NAME=?", new String[]{item.getId()});
		// No row was updated, so the item is inserted through insertAll, which skips this app's
		// own package and writes its own column set; ARCHIVE_CNT_L is not among those columns.
		if (n <= 0) {
			List<InstalledApp> list = new ArrayList<InstalledApp>();
			list.add(item);
			insertAll(ctx, list);
		}
	}

}
