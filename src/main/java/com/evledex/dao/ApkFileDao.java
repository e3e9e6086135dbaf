/*
 * Reads and writes rows of the apk table behind DatabaseProvider.getApkUri(), mapping each row to
 * and from an AppPackage. The column-to-field mapping is crossed rather than matched by name: PATH
 * holds packageName, FILE_SIZE holds versionCode and PACKAGE_NAME holds localPath. The three
 * readers, insertAll and updateByPath all use that same mapping, so a row written here reads back
 * into the same fields. findByPath, updateByPath and both delete methods select rows on the PATH
 * column.
 */
package com.evledex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class ApkFileDao {
	private static final String TAG = "a";

	/**
	 * Returns every row whose PACKAGE_NAME and VERSION_CODE columns match. Through the crossed
	 * mapping, insertAll fills those columns from localPath and type, so pkgName is compared with
	 * stored localPath values and versionCode with stored type values. An empty list means no row
	 * matched.
	 */
	public static List<AppPackage> findByPackageAndVersion(Context ctx, String pkgName, int versionCode) {
		List<AppPackage> list = new ArrayList<AppPackage>();
		// Selection arguments are strings, so versionCode is passed as its decimal text; for
		// example, 42 becomes "42".
		String[] args = new String[]{pkgName, String.valueOf(versionCode)};
		Cursor cr = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getApkUri(),
				null, "PACKAGE_NAME=? and VERSION_CODE=?", args, null);
		try {
			while (cr.moveToNext()) {
				AppPackage app = new AppPackage();
				// Each setter below takes the column that insertAll fills from the matching
				// getter, so these pairs must change together with insertAll and updateByPath.
				app.setPackageName(cr.getString(cr.getColumnIndex("PATH")));
				app.setAppName(cr.getString(cr.getColumnIndex("NAME")));
				app.setVersionCode(cr.getLong(cr.getColumnIndex("FILE_SIZE")));
				app.setType(cr.getInt(cr.getColumnIndex("VERSION_CODE")));
				app.setFilePath(cr.getString(cr.getColumnIndex("VERSION_NAME")));
				app.setFileSize(cr.getLong(cr.getColumnIndex("CREATED_DATE")));
				app.setMd5(cr.getString(cr.getColumnIndex("FIRST_SPELL")));
				app.setIconUrl(cr.getString(cr.getColumnIndex("INSTALLED_VERSION_NAME")));
				app.setLocalPath(cr.getString(cr.getColumnIndex("PACKAGE_NAME")));
				app.setDownloadUrl(cr.getString(cr.getColumnIndex("SIGNATURES_STR")));
				// APP_TYPE is read into state, though neither insertAll nor updateByPath writes
				// that column.
				app.setState(cr.getInt(cr.getColumnIndex("APP_TYPE")));
				list.add(app);
			}
		} finally {
			cr.close();
		}
		return list;
	}

	/**
	 * Looks up a row by PATH, which holds the packageName written by insertAll. Only the first
	 * matching row is used, and null is returned when none matches.
	 */
	public static AppPackage findByPath(Context ctx, String path) {
		AppPackage app = null;
		String[] args = new String[]{path};
		Cursor cr = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getApkUri(),
				null, "PATH=? ", args, null);
		try {
			if (cr.moveToFirst()) {
				app = new AppPackage();
				app.setPackageName(cr.getString(cr.getColumnIndex("PATH")));
				app.setAppName(cr.getString(cr.getColumnIndex("NAME")));
				app.setVersionCode(cr.getLong(cr.getColumnIndex("FILE_SIZE")));
				app.setType(cr.getInt(cr.getColumnIndex("VERSION_CODE")));
				app.setFilePath(cr.getString(cr.getColumnIndex("VERSION_NAME")));
				app.setFileSize(cr.getLong(cr.getColumnIndex("CREATED_DATE")));
				app.setMd5(cr.getString(cr.getColumnIndex("FIRST_SPELL")));
				app.setIconUrl(cr.getString(cr.getColumnIndex("INSTALLED_VERSION_NAME")));
				app.setLocalPath(cr.getString(cr.getColumnIndex("PACKAGE_NAME")));
				app.setDownloadUrl(cr.getString(cr.getColumnIndex("SIGNATURES_STR")));
				app.setState(cr.getInt(cr.getColumnIndex("APP_TYPE")));
			}
		} finally {
			cr.close();
		}
		return app;
	}

	public static final List<AppPackage> findAll(Context ctx) {
		return ApkFileDao.findAllWithPath(ctx);
	}

	/**
	 * Loads every row with no selection and skips any row whose PATH is null or empty before
	 * mapping it, so each returned package has a non-empty packageName.
	 */
	private static List<AppPackage> findAllWithPath(Context ctx) {
		Cursor cr = ContentHelper.query(ctx, ctx.getContentResolver(), DatabaseProvider.getApkUri(),
				null, null, null, null);
		List<AppPackage> list = new ArrayList<AppPackage>();
		try {
			while (cr.moveToNext()) {
				AppPackage pkg = new AppPackage();
				if (TextUtils.isEmpty(cr.getString(cr.getColumnIndex("PATH")))
						) {
					continue;
				}
				pkg.setPackageName(cr.getString(cr.getColumnIndex("PATH")));
				pkg.setAppName(cr.getString(cr.getColumnIndex("NAME")));
				pkg.setVersionCode(cr.getLong(cr.getColumnIndex("FILE_SIZE")));
				pkg.setType(cr.getInt(cr.getColumnIndex("VERSION_CODE")));
				pkg.setFilePath(cr.getString(cr.getColumnIndex("VERSION_NAME")));
				pkg.setFileSize(cr.getLong(cr.getColumnIndex("CREATED_DATE")));
				pkg.setMd5(cr.getString(cr.getColumnIndex("FIRST_SPELL")));
				pkg.setIconUrl(cr.getString(cr.getColumnIndex("INSTALLED_VERSION_NAME")));
				pkg.setLocalPath(cr.getString(cr.getColumnIndex("PACKAGE_NAME")));
				pkg.setDownloadUrl(cr.getString(cr.getColumnIndex("SIGNATURES_STR")));
				pkg.setState(cr.getInt(cr.getColumnIndex("APP_TYPE")));
				list.add(pkg);
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return list;
	}

	/**
	 * Deletes each path with its own delete operation inside a single applyBatch call; an empty
	 * list returns 0 without touching the resolver. Observers of the apk URI are notified only
	 * when the count from applyBatch is positive.
	 */
	public static int deleteByPaths(Context ctx, List<String> paths) {
		if (paths.isEmpty()) {
			return 0;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Uri uri = DatabaseProvider.getApkUri();
		for (String path : paths) {
			ops.add(ContentProviderOperation.newDelete(uri)
					.withSelection("PATH=?", new String[]{path}).build());
		}
		int n = ContentHelper.applyBatch(ctx.getContentResolver(), uri, ops);
		if (n > 0) {
			ctx.getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	/**
	 * Deletes the rows whose PATH equals path through ContentHelper.delete and returns its count;
	 * unlike deleteByPaths, this method makes no notifyChange call of its own.
	 */
	public static int deleteByPath(Context ctx, String path) {
		return ContentHelper.delete(ctx, ctx.getContentResolver(), DatabaseProvider.getApkUri(),
				"PATH=?", new String[]{path});
	}

	/**
	 * Inserts one row per package, each through its own ContentHelper.insert call with no batch. A
	 * single ContentValues is reused, which works because every pass overwrites the same ten keys
	 * before inserting.
	 */
	private static void insertAll(Context ctx, List<AppPackage> packages) {
		if (packages.size() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		for (AppPackage pkg : packages) {
			values.put("PATH", pkg.getPackageName());
			values.put("NAME", pkg.getAppName());
			values.put("FILE_SIZE", pkg.getVersionCode());
			values.put("VERSION_CODE", pkg.getType());
			values.put("VERSION_NAME", pkg.getFilePath());
			values.put("CREATED_DATE", pkg.getFileSize());

			values.put("FIRST_SPELL", pkg.getMd5());
			values.put("INSTALLED_VERSION_NAME", pkg.getIconUrl());
			values.put("PACKAGE_NAME", pkg.getLocalPath());
			values.put("SIGNATURES_STR", pkg.getDownloadUrl());
			ContentHelper.insert(ctx, ctx.getContentResolver(),
					DatabaseProvider.getApkUri(), values);
		}
	}

	/**
	 * Wraps the one package in a list so that it goes through the same insert path as insertAll.
	 */
	public static void insert(Context ctx, AppPackage pkg) {
		List<AppPackage> list = new ArrayList<AppPackage>();
		list.add(pkg);
		insertAll(ctx, list);
	}

	/**
	 * Overwrites every mapped column except PATH for the rows whose PATH equals
	 * pkg.getPackageName(), and returns the update count. A package with no existing row is not
	 * inserted, so 0 means nothing changed.
	 */
	public static int updateByPath(Context ctx, AppPackage pkg) {
		ContentValues values = new ContentValues();
		values.put("NAME", pkg.getAppName());
		values.put("FILE_SIZE", pkg.getVersionCode());
		values.put("VERSION_CODE", pkg.getType());
		values.put("VERSION_NAME", pkg.getFilePath());
		values.put("CREATED_DATE", pkg.getFileSize());
		values.put("FIRST_SPELL", pkg.getMd5());
		values.put("INSTALLED_VERSION_NAME", pkg.getIconUrl());
		values.put("PACKAGE_NAME", pkg.getLocalPath());
		values.put("SIGNATURES_STR", pkg.getDownloadUrl());
		return ContentHelper.update(ctx, ctx.getContentResolver(), DatabaseProvider.getApkUri(),
				values, "PATH=?", new String[]{pkg.getPackageName()});
	}
}
