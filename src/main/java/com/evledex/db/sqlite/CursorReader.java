/*
 * Static helpers that read one named column from a cursor's current row. Each looks up the column
 * index and, when the cursor has no such column, returns a fallback instead of reading: the
 * caller's default for strings, longs and ints, 0 for doubles, and null for blobs.
 */
package com.evledex.db.sqlite;

import android.database.Cursor;

/**
 * 从Cursor中读取值的帮助类
 */
public final class CursorReader {
	
	public static String getString(Cursor cur, String columnName, String def) {
		int columnIndex = cur.getColumnIndex(columnName);
		// getColumnIndex returns -1 when the name is not among the cursor's columns, for example
		// when a query's projection left it out.
		if(columnIndex != -1) {
			return cur.getString(columnIndex);
		} else {
			return def;
		}
	}
	
	public static long getLong(Cursor cur, String columnName,long def) {
		int columnIndex = cur.getColumnIndex(columnName);
		if(columnIndex != -1) {
			return cur.getLong(columnIndex);
		} else {
			return def;
		}
	}
	
	public static double getDouble(Cursor cur, String columnName) {
		int columnIndex = cur.getColumnIndex(columnName);
		if(columnIndex != -1) {
			return cur.getDouble(columnIndex);
		} else {
			return 0;
		}
	}

	public static int getInt(Cursor cur, String columnName, int def) {
		int columnIndex = cur.getColumnIndex(columnName);
		if(columnIndex != -1) {
			return cur.getInt(columnIndex);
		} else {
			return def;
		}
	}

	public static byte[] getBlob(Cursor cur, String columnName) {
		int columnIndex = cur.getColumnIndex(columnName);
		if(columnIndex != -1) {
			return cur.getBlob(columnIndex);
		} else {
			return null;
		}
	}
}
