/*
 * Describes the apk table: column-name constants for queries, a content URI under the provider
 * authority, the column-to-type map that BaseTable.createTableSql turns into CREATE TABLE, and
 * static SQL strings for upgrading or resetting an existing table. Each row is keyed by the file's
 * absolute path, so one file path can have only one row.
 */
package com.evledex.db.schema;

import android.net.Uri;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Apk数据表
 */
public class ApkTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/apk");

	/**
	 * 文件绝对路径
	 */
	public static final String PATH = "PATH";
	/**
	 * Apk文件标准名称
	 */
	public static final String NAME = "NAME";
	/**
	 * 文件大小
	 */
	public static final String FILE_SIZE = "FILE_SIZE";
	/**
	 * apk versionCode
	 */
	public static final String VERSION_CODE = "VERSION_CODE";
	/**
	 * apk versionName
	 */
	public static final String VERSION_NAME = "VERSION_NAME";
	/**
	 * 文件创建日期
	 */
	public static final String CREATED_DATE = "CREATED_DATE";
	/**
	 * 标准名称第一个字母
	 */
	public static final String FIRST_SPELL = "FIRST_SPELL";
	/**
	 * 已安装VersionName
	 */
	public static final String INSTALLED_VERSION_NAME = "INSTALLED_VERSION_NAME";
	/**
	 * 包名
	 */
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	/**
	 * apk签名
	 */
	public static final String SIGNATURES_STR = "SIGNATURES_STR";
	/**
	 * 应用类型
	 */
	public static final String APP_TYPE = "APP_TYPE";


	/**
	 * Shared by every instance; buildColumns refills this map and returns it itself, and its
	 * insertion order sets the column order in the CREATE statement.
	 */
	private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	
	@Override
	public final String getTableName() {
		return "apk";
	}

	@Override
	protected final Map<String, String> buildColumns() {
		// Clearing first means a repeated call rebuilds the same eleven entries in the same order.
		COLUMNS.clear();
		COLUMNS.put(PATH, "varchar(300) primary key");
		COLUMNS.put(NAME, "varchar(100)");
		COLUMNS.put(FILE_SIZE, "Long");
		COLUMNS.put(VERSION_CODE, "integer");
		COLUMNS.put(VERSION_NAME, "varchar(100)");
		COLUMNS.put(CREATED_DATE, "Long");
		COLUMNS.put(FIRST_SPELL, "char(1)");
		COLUMNS.put(INSTALLED_VERSION_NAME, "varchar(100)");
		COLUMNS.put(PACKAGE_NAME, "varchar(100)");
		COLUMNS.put(SIGNATURES_STR, "text");
		COLUMNS.put(APP_TYPE, "integer default -1");

		return COLUMNS;
	}

	/**
	 * Yields ALTER TABLE apk ADD APP_TYPE integer default -1, the same type and default
	 * buildColumns declares, so upgraded and new tables agree; the table name is a literal, so it
	 * must change together with getTableName.
	 */
	public static final String alterAddAppTypeSql() {
		StringBuilder b = new StringBuilder();
		String tableName = "apk";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(ApkTable.APP_TYPE).append(" integer default -1");
		return b.toString();
	}

	public static final String clearSignaturesSql() {
		StringBuffer sqlBuilder = new StringBuffer();
		// There is no WHERE clause, so the statement sets SIGNATURES_STR to NULL in every row of
		// the table.
		sqlBuilder.append("update ").append("apk")
				.append(" set ").append(ApkTable.SIGNATURES_STR)
				.append("=NULL");
		return sqlBuilder.toString();
	}
}
