/*
 * Keeps per-package data pack records (size, path and last-modified time) in the data_pack table,
 * reached by table name through DbOperations rather than a content URI. Rows are saved and looked
 * up by PACKAGE_NAME, and deleteByPackageName removes all of a package's rows.
 */
package com.evledex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evledex.db.sqlite.DbOperations;
import com.evledex.mgmt.domain.DataPack;

import java.util.ArrayList;
import java.util.List;

public final class DataPackDao {

	public static String TABLE_NAME = "data_pack";

	/**
	 * Inserts one row per element with no duplicate check, so saving the same pack twice yields
	 * two rows. The shared ContentValues works because all four keys are overwritten on each pass.
	 */
	public static void saveAll(Context ctx, List<DataPack> dataPacks) {
		if (dataPacks.size() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		for (DataPack element : dataPacks) {
			values.put("PACKAGE_NAME", element.getPackageName());
			values.put("PACK_SIZE", element.getPackSize());
			values.put("DATA_PATH", element.getDataPath());
			values.put("LAST_MODIFY", element.getLastModified());
			DbOperations.insert(ctx, TABLE_NAME, values);
		}
	}

	public static List<DataPack> findByPackageName(Context ctx, String packageName) {
		List<DataPack> list = new ArrayList<DataPack>();
		String selection = "PACKAGE_NAME=?";
		String[] args = new String[]{packageName};
		Cursor cursor = DbOperations.query(ctx, TABLE_NAME, selection, args);
		if (cursor != null) {
			try {
				// moveToFirst guards the do-while, so an empty cursor returns an empty list
				// instead of reading a row.
				if (cursor.moveToFirst()) {
					do {
						DataPack element = new DataPack();
						element.setPackageName(cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")));
						element.setPackSize(cursor.getLong(cursor.getColumnIndex("PACK_SIZE")));
						element.setDataPath(cursor.getString(cursor.getColumnIndex("DATA_PATH")));
						element.setLastModified(cursor.getLong(cursor.getColumnIndex("LAST_MODIFY")));
						list.add(element);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	public static void deleteByPackageName(Context ctx, String packageName) {
		DbOperations.delete(ctx, TABLE_NAME, "PACKAGE_NAME=?", new String[]{packageName});
	}
}
