package com.evledex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evledex.db.sqlite.DbOperations;
import com.evledex.mgmt.domain.TaskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the data_pack table through DbOperations, not through the content provider.
 */
public final class DataPackDao {

	/**
	 * Public and not final; reassigning it points every method here at another table.
	 */
	public static String TABLE_NAME = "data_pack";

	/**
	 * One insert per record, and an empty list does nothing. This field-to-column pairing must
	 * match findByPackageName.
	 */
	public static void saveAll(Context ctx, List<TaskRecord> DataPackList) {
		if (DataPackList.size() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		for (TaskRecord element : DataPackList) {
			values.put("PACKAGE_NAME", element.getTitle());
			values.put("PACK_SIZE", element.getStartTime());
			values.put("DATA_PATH", element.getUrl());
			values.put("LAST_MODIFY", element.getEndTime());
			DbOperations.insert(ctx, TABLE_NAME, values);
		}
	}

	/**
	 * Returns every row for the package, or an empty list when none exists.
	 */
	public static List<TaskRecord> findByPackageName(Context ctx, String packageName) {
		List<TaskRecord> list = new ArrayList<TaskRecord>();
		String selection = "PACKAGE_NAME=?";
		String[] args = new String[]{packageName};
		Cursor cursor = DbOperations.query(ctx, TABLE_NAME, selection, args);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						TaskRecord element = new TaskRecord();
						element.setTitle(cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")));
						element.setStartTime(cursor.getLong(cursor.getColumnIndex("PACK_SIZE")));
						element.setUrl(cursor.getString(cursor.getColumnIndex("DATA_PATH")));
						element.setEndTime(cursor.getLong(cursor.getColumnIndex("LAST_MODIFY")));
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
