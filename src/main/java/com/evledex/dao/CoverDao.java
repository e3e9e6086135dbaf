/*
 * Stores cover records in the table at CoverTable.CONTENT_URI, keyed by URL, and maps them to
 * Cover objects. loadValidCovers first purges expired rows and then reads the rest, without
 * mapping DATA. saveAll upserts by URL, and loadDataByUrl reads only the DATA blob for one URL.
 */
package com.evledex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evledex.db.schema.CoverTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.db.sqlite.CursorReader;
import com.evledex.mgmt.domain.Cover;

import java.util.ArrayList;
import java.util.List;

public final class CoverDao {

	public static final List<Cover> loadValidCovers(Context ctx) {
		// drop expired covers first
		ContentHelper.delete(ctx, ctx.getContentResolver(), CoverTable.CONTENT_URI,
				"END_TIME<" + System.currentTimeMillis(), null);
		// Because the delete ran first, the list holds only rows whose END_TIME is at least the
		// current time. With the clock at 1000, a row ending at 999 is removed, while a row ending
		// at 1000 is kept.
		Cursor cursor = ContentHelper.query(ctx, ctx.getContentResolver(), CoverTable.CONTENT_URI,
				CoverTable.getColumnNames(), null, null, null);
		List<Cover> covers = new ArrayList<Cover>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Cover cover = new Cover();
					cover.setDataCount(CursorReader.getLong(cursor, "data_count", 0L));
					cover.setStartTime(CursorReader.getLong(cursor, "START_TIME", 0L));
					cover.setEndTime(CursorReader.getLong(cursor, "END_TIME", 0L));
					cover.setUrl(CursorReader.getString(cursor, "URL", null));
					cover.setForwardUrl(CursorReader.getString(cursor, "forward_Url", null));
					cover.setResourceId(CursorReader.getLong(cursor, "resource_id", 0L));
					cover.setUrlType(CursorReader.getInt(cursor, "url_type", 0));
					covers.add(cover);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return covers;
	}

	/**
	 * Upserts each cover by URL: an update is tried first, and an insert follows only when the
	 * update touches no rows. Neither branch writes DATA or data_count, so an update leaves those
	 * columns as they were.
	 */
	public static final void saveAll(Context ctx, List<Cover> covers) {
		if (covers.isEmpty()) {
			return;
		}
		for (Cover cover : covers) {
			ContentValues values = new ContentValues();
			values.put("END_TIME", cover.getEndTime());
			values.put("START_TIME", cover.getStartTime());
			values.put("forward_Url", cover.getForwardUrl());
			values.put("resource_id", cover.getResourceId());
			values.put("url_type", cover.getUrlType());
			values.put("URL", cover.getUrl());
			int n = ContentHelper.update(ctx, ctx.getContentResolver(), CoverTable.CONTENT_URI, values,
					"URL=?", new String[]{cover.getUrl()});
			if (n <= 0) {
				ContentValues values2 = new ContentValues();
				values2.put("END_TIME", cover.getEndTime());
				values2.put("START_TIME", cover.getStartTime());
				values2.put("URL", cover.getUrl());
				values2.put("forward_Url", cover.getForwardUrl());
				values2.put("resource_id", cover.getResourceId());
				values2.put("url_type", cover.getUrlType());
				ContentHelper.insert(ctx, ctx.getContentResolver(), CoverTable.CONTENT_URI, values2);
			}
		}
	}

	/**
	 * Returns the DATA blob of the first row whose URL matches. It returns null when no row
	 * matches or when the cursor is null.
	 */
	public static final byte[] loadDataByUrl(Context ctx, String url) {
		byte[] data = null;
		Cursor cursor = ContentHelper.query(ctx, ctx.getContentResolver(), CoverTable.CONTENT_URI,
				new String[]{"DATA"}, "URL=?", new String[]{url}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					data = CursorReader.getBlob(cursor, "DATA");
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return data;
	}
}
