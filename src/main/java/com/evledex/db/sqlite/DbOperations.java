/*
 * Gives the app one shared writable SQLite database, opened lazily through MountBindDatabase, and
 * thin query, insert and delete wrappers that return null or 0 when it cannot be opened.
 * checkFirstMount reads the stored mount entries and either asks the user in a dialog posted to
 * the given handler or runs them at once. Both paths record last_mount_time, run each entry's
 * command through RootInstaller.runWithRoot, and then delete entries whose package is no longer
 * installed.
 */
package com.evledex.db.sqlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.evledex.R;
import com.evledex.dao.MountStore;
import com.evledex.db.MountBindDatabase;
import com.evledex.mgmt.domain.MountEntry;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.RootInstaller;

import java.util.List;

public final class DbOperations {
	/**
	 * Shared by every caller; it is set once by openDatabase and set back to null when opening
	 * throws, so the next call tries again.
	 */
	private static SQLiteDatabase database;
	private static MountBindDatabase helper;
	
	/**
	 * Synchronized so two threads making the first call cannot each build a helper and a database
	 * handle.
	 */
	private static synchronized SQLiteDatabase openDatabase(Context context) {
		try {
			if(database == null) {
				helper = new MountBindDatabase(context);
				database = helper.getWritableDatabase();
			}
		} catch(Exception e) {
			e.printStackTrace();
			database = null;
		}
		
		return database;
	}
	
	public static Cursor query(Context context, String table, String selection, String[] selectionArgs) {
		 SQLiteDatabase db = openDatabase(context);
		 if(db != null && db.isOpen()) {
			 return db.query(table, null, selection, selectionArgs, null, null, null); 
		 }

		 return null;
	}
	
	public static long insert(Context context, String table, ContentValues values) {
		SQLiteDatabase db = openDatabase(context);
		if(db != null && db.isOpen()) {
			return db.insert(table, null, values);
		}
		// A 0 here only means the database could not be opened; SQLiteDatabase.insert itself
		// reports a row that failed to insert as -1.
		return 0;
	}
	
	public static int delete(Context context, String table, String selection, String[] selectionArgs) {
		SQLiteDatabase db = openDatabase(context);
		if(db != null && db.isOpen()) {
			return db.delete(table, selection, selectionArgs);
		}
		return 0;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package name that is not installed, and
	 * only that case deletes the entry. The loop walks the list fetched beforehand, while deletion
	 * goes through MountStore.
	 */
	private static void removeUninstalledPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		List<MountEntry> bindings = MountStore.getMounts(context);
		for (MountEntry pair : bindings) {
			try {
				pm.getPackageInfo(pair.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				MountStore.deleteMount(context, pair.getPackageName());
			}
		}
	}
	
	/**
	 * With ask set, nothing happens unless the context is an Activity and at least one mount
	 * exists, not even the timestamp. Both dialog buttons stamp last_mount_time, but only confirm
	 * runs the commands. Without ask, the commands run on the calling thread.
	 */
	public static void checkFirstMount(final Handler handler, final Context context, boolean ask) {
		final List<MountEntry> mounts = MountStore.getMounts(context);
		if (ask) {
			if (context != null && mounts.size() > 0
					&& context instanceof Activity) {
				// The dialog is built and shown inside a Runnable, so this work runs on the
				// handler's thread rather than the caller's.
				handler.post(new Runnable() {
					@Override
					public void run() {
						final CustomAlertDialog dialog = new CustomAlertDialog(
								context);
						dialog.setTitle(context.getString(R.string.hint_title));
						dialog.setMessage(context
								.getString(R.string.first_mount_message));
						dialog.setPositiveButton(context.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogI, int which) {
										PreferenceUtil pu = PreferenceUtil
												.getInstance(context
														.getApplicationContext());
										pu.applyLong("last_mount_time",
												System.currentTimeMillis());
										// Each mount's command is passed to runWithRoot. Stale
										// entries are cleaned up only after every mount has run.
										for (MountEntry pair : mounts) {
											RootInstaller.runWithRoot(context,
													pair.getCommand());
										}
										removeUninstalledPackages(context);
										dialogI.dismiss();
									}
								});

						dialog.setNegativeButton(context.getString(R.string.ignore),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogI, int which) {
										PreferenceUtil pu = PreferenceUtil
												.getInstance(context
														.getApplicationContext());
										pu.applyLong("last_mount_time",
												System.currentTimeMillis());
										dialogI.dismiss();
									}
								});
						// Tapping outside closes the dialog without calling either button
						// listener, so in that case no timestamp is stored and no command runs.
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});

			}
		} else {
			if (mounts.size() > 0) {
				PreferenceUtil pu = PreferenceUtil.getInstance(context);
				pu.applyLong("last_mount_time", System.currentTimeMillis());
				for (MountEntry pair : mounts) {
					RootInstaller.runWithRoot(context,
							pair.getCommand());
				}
				removeUninstalledPackages(context);
			}
		}
	}
}
