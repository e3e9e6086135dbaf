/*
 * Describes the download_info table of download records, keyed by an autoincrementing _id. Each
 * record holds source and backup URLs, progress byte counts, retry and URL-switch counters, and
 * target paths. The class provides column constants, a content URI, the column map that
 * BaseTable.createTableSql turns into CREATE TABLE, and ALTER strings, single or grouped in
 * arrays, that add columns to an existing table. The ALTER strings hard-code download_info, so
 * they must change together with getTableName.
 */
package com.evledex.db.schema;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载记录表
 */
public class DownloadInfoTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/download_info");

	public static final String URL = "URL";
	public static final String SSL_URL = "SSL_URL";
	public static final String NAME = "NAME";
	public static final String DOWNLOAD_TYPE = "DOWNLOAD_TYPE";
	public static final String UPGRADE_PACKAGE_NAME = "UPGRADE_PACKAGE_NAME";
	public static final String ICON_URL = "ICON_URL";
	public static final String ETAG = "ETAG";
	public static final String VERSION_CODE = "VERSION_CODE";
	public static final String VERSION_NAME = "VERSION_NAME";
	public static final String STATUS = "STATUS";
	public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
	public static final String RESOURCE_COUNT = "RESOURCE_COUNT";
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final String PACKAGE_ID = "PACKAGE_ID";
	public static final String CHANNEL_ID = "CHANNEL_ID";
	public static final String LAST_MODIFICATION = "LAST_MODIFICATION";
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final String FIRST_SPELL = "FIRST_SPELL";
	public static final String ERROR_MSG = "ERROR_MSG";
	public static final String TOTAL_BYTES = "TOTAL_BYTES";
	public static final String CURRENT_BYTES = "CURRENT_BYTES";
	public static final String TOTAL_TIME = "TOTAL_TIME";
	public static final String PATH = "PATH";
	public static final String MAX_RETRY_COUNT = "MAX_RETRY_COUNT";
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final String REMARK = "REMARK";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String VISIBLE = "VISIBLE";// 在下载列表里是否可见
	public static final String SD_PATH = "SD_PATH";// 是否优先存储SD卡的判断标志
	public static final String REAL_URL = "REAL_URL";// 重定向请求真实下载地址
	public static final String REAL_URL_PARSE_TIME = "REAL_URL_PARSE_TIME";// 解析真实下载地址时的系统时间
	public static final String MIME_TYPE = "MIME_TYPE";// 文件类型
	public static final String URL_BACKUP = "URL_BACKUP";// 下载文件备用地址
	public static final String SSL_URL_BACKUP = "SSL_URL_BACKUP";// HTTPS下载文件备用地址
	public static final String URL_SWITCH_COUNT = "URL_SWITCH_COUNT";// 地址切换次数
	public static final String SSL_URL_SWITCH_COUNT = "SSL_URL_SWITCH_COUNT";// HTTPS地址切换次数
	public static final String USE_HTTPS_URL_TAG = "USE_HTTPS_URL_TAG";// 使用HTTPS地址开始下载的标志
	
	/**
	 * Holds the same value as the _ID inherited through BaseTable; buildColumns declares it first,
	 * as the autoincrement row key.
	 */
	public static final String _ID = BaseColumns._ID;

	/**
	 * Static map shared across instances and returned itself from buildColumns, which fills it
	 * without clearing; repeat calls still give the same 38 entries in the same order.
	 */
	private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	
	@Override
	public final String getTableName() {
		return "download_info";
	}

	@Override
	protected final Map<String, String> buildColumns() {
		// With integer primary key autoincrement, SQLite gives each inserted row an _id larger
		// than any already used in the table, so ids are not reused after deletes.
		COLUMNS.put(_ID, "integer primary key autoincrement");
		COLUMNS.put(URL, "text");
		COLUMNS.put(SSL_URL, "text");
		COLUMNS.put(NAME, "text");
		COLUMNS.put(DOWNLOAD_TYPE, "integer");
		COLUMNS.put(UPGRADE_PACKAGE_NAME, "text");
		COLUMNS.put(PACKAGE_NAME, "text");
		COLUMNS.put(ICON_URL, "text");
		COLUMNS.put(ETAG, "text");
		COLUMNS.put(VERSION_CODE, "integer");
		COLUMNS.put(VERSION_NAME, "text");
		COLUMNS.put(STATUS, "integer");
		COLUMNS.put(RESOURCE_TYPE_ID, "integer");
		COLUMNS.put(RESOURCE_COUNT, "integer");
		COLUMNS.put(RESOURCE_ID, "integer");
		COLUMNS.put(PACKAGE_ID, "integer");
		COLUMNS.put(CHANNEL_ID, "integer");
		COLUMNS.put(LAST_MODIFICATION, "integer");
		COLUMNS.put(CREATED_DATE, "integer");
		COLUMNS.put(FIRST_SPELL, "text");
		COLUMNS.put(ERROR_MSG, "text");
		// A row inserted without a size holds -1 here, not NULL or 0.
		COLUMNS.put(TOTAL_BYTES, "integer default -1");
		COLUMNS.put(CURRENT_BYTES, "integer");
		COLUMNS.put(TOTAL_TIME, "integer");
		COLUMNS.put(PATH, "text");
		COLUMNS.put(MAX_RETRY_COUNT, "integer");
		COLUMNS.put(RETRY_COUNT, "integer");
		COLUMNS.put(REMARK, "text");
		// VISIBLE defaults to 1 both here and in alterAddVisibleSql, so new rows and pre-existing
		// rows both start at 1.
		COLUMNS.put(VISIBLE, "integer default 1");
		COLUMNS.put(SD_PATH, "text");
		COLUMNS.put(REAL_URL, "blob");
		COLUMNS.put(REAL_URL_PARSE_TIME, "long default 0");
		COLUMNS.put(MIME_TYPE, "text");
		COLUMNS.put(URL_BACKUP, "text");
		COLUMNS.put(SSL_URL_BACKUP, "text");
		// URL_SWITCH_COUNT, SSL_URL_SWITCH_COUNT and USE_HTTPS_URL_TAG carry no default in a fresh
		// table, so rows inserted without them hold NULL; getBackupUrlSqls adds the same columns
		// with default 0.
		COLUMNS.put(URL_SWITCH_COUNT, "integer");
		COLUMNS.put(SSL_URL_SWITCH_COUNT, "integer");
		COLUMNS.put(USE_HTTPS_URL_TAG, "integer");
		return COLUMNS;
	}

	public static final String alterAddVisibleSql(){
		StringBuilder b = new StringBuilder();
		String tableName = "download_info";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(VISIBLE).append(" integer default 1 ");
		return b.toString();
	}
	

	/**
	 * After this runs, existing rows hold 0 in SD_PATH.
	 */
	public static final String alterAddSdPathSql(){
		StringBuilder b = new StringBuilder();
		String tableName = "download_info";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(SD_PATH).append(" integer default 0 ");
		return b.toString();
	}
	
	/**
	 * Three statements, each executed on its own, for the redirect columns plus MIME_TYPE.
	 * REAL_URL_PARSE_TIME gets default 0, so existing rows read 0 there, while REAL_URL and
	 * MIME_TYPE start as NULL.
	 */
	public static final String[] getRealUrlSqls() {
		String tableName = "download_info";
		String[] sqls = new String[3];
		sqls[0] = ("ALTER TABLE " + tableName + " ADD " + REAL_URL + " blob");
		sqls[1] = "ALTER TABLE " + tableName + " ADD " + REAL_URL_PARSE_TIME + " long default 0";
        sqls[2] = "ALTER TABLE " + tableName + " ADD " + MIME_TYPE + " text";
		return sqls;
	}

	/**
	 * Five statements adding the backup-URL columns. The two backup URLs start as NULL in existing
	 * rows, and the two switch counters and the HTTPS tag get default 0, so pre-existing rows read
	 * 0 in each.
	 */
	public static final String[] getBackupUrlSqls() {
		String tableName = "download_info";
		String[] sqls = new String[5];
		sqls[0] = ("ALTER TABLE " + tableName + " ADD " + URL_BACKUP + " text");
		sqls[1] = ("ALTER TABLE " + tableName + " ADD " + SSL_URL_BACKUP + " text");
		sqls[2] = ("ALTER TABLE " + tableName + " ADD " + URL_SWITCH_COUNT + " integer default 0");
		sqls[3] = ("ALTER TABLE " + tableName + " ADD " + SSL_URL_SWITCH_COUNT + " integer default 0");
		sqls[4] = ("ALTER TABLE " + tableName + " ADD " + USE_HTTPS_URL_TAG + " integer default 0");
		return sqls;
	}

	/**
	 * Adds SSL_URL as text; since no default is given, existing rows hold NULL there.
	 */
	public static final String alterAddSslUrlSql() {
		StringBuilder b = new StringBuilder();
		String tableName = "download_info";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(SSL_URL).append(" text");
		return b.toString();
	}
}
