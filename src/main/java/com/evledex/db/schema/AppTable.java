/*
 * Describes the app table, one row per package name: column constants, a content URI, the column
 * map fed to BaseTable.createTableSql, and static ALTER and UPDATE strings that bring an existing
 * table up to the columns buildColumns declares. The ALTER strings use the literal table name app,
 * so they must change together with getTableName. Which strings run, and in which order, is left
 * to the caller. Both alterAddArchiveCntRSql and getLateAlterSqls add ARCHIVE_CNT_R, and adding a
 * column that already exists fails, so a given table can receive only one of them.
 */
package com.evledex.db.schema;

import android.net.Uri;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备上安装的app
 * 
 */
public class AppTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/app");

	/**
	 * apk包名
	 */
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	/**
	 * 应用标准名称
	 */
	public static final String NAME = "NAME";
	/**
	 * apk大小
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
	 * 装载位置
	 */
	public static final String INSTALL_LOCATION = "INSTALL_LOCATION";
	/**
	 * 应用创建日期
	 */
	public static final String CREATED_DATE = "CREATED_DATE";
	/**
	 * 应用标准名称第一个字母
	 */
	public static final String FIRST_SPELL = "FIRST_SPELL";
	/**
	 * 可升级版本数
	 */
	public static final String UPGRADABLE_CNT = "UPGRADABLE_CNT";
	/**
	 * 签名字符串
	 */
	public static final String SIGNATURES_STR = "SIGNATURES_STR";
	/**
	 * 下载版本数
	 */
	public static final String ARCHIVE_CNT_R = "ARCHIVE_CNT_R";

    /**
     * 本地安装版本数
     */
    public static final String ARCHIVE_CNT_L = "ARCHIVE_CNT_L";

    /**
     * 归档最后一次更新时间
     */
    public static final String ARCHIVE_UPDATE_TIME = "ARCHIVE_UPDATE_TIME";

    /**
     * 应用类型
     */
    public static final String APP_TYPE = "APP_TYPE";

    /**
     * apk安装路径
     */
    public static final String INSTALL_PATH = "INSTALL_PATH";

	/**
	 * apk START_TIME
	 */
	public static final String START_TIME = "START_TIME";

	/**
	 * apk 时长
	 */
	public static final String DURATION_TIME = "DURATION_TIME";

	/**
	 * 是否忽略更新
	 */
	public static final String IGNORE_UPDATE = "IGNORE_UPDATE";

	/**
	 * Static and shared across instances; buildColumns writes into this same map and returns it.
	 */
	private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	
	@Override
	public final String getTableName() {
		return "app";
	}

	@Override
	protected final Map<String, String> buildColumns() {
		// The map is not cleared beforehand: put on an existing key only replaces its value, and
		// LinkedHashMap keeps a key's first insertion position, so repeated calls give the same 18
		// entries in the same order.
		COLUMNS.put(PACKAGE_NAME, "varchar(100) primary key");
		COLUMNS.put(NAME, "varchar(100)");
		COLUMNS.put(FILE_SIZE, "Long");
		COLUMNS.put(VERSION_CODE, "integer");
		COLUMNS.put(VERSION_NAME, "varchar(100)");
		COLUMNS.put(INSTALL_LOCATION, "varchar(10)");
		COLUMNS.put(CREATED_DATE, "Long");
		COLUMNS.put(FIRST_SPELL, "char(1)");
		COLUMNS.put(UPGRADABLE_CNT, "integer");
		COLUMNS.put(SIGNATURES_STR, "text");
        COLUMNS.put(ARCHIVE_CNT_R, "integer default 0");
		COLUMNS.put(ARCHIVE_CNT_L, "integer default 0");
        COLUMNS.put(ARCHIVE_UPDATE_TIME, "long");
        COLUMNS.put(APP_TYPE, "integer default -1");
        COLUMNS.put(INSTALL_PATH, "varchar(300)");
        COLUMNS.put(START_TIME, "long");
        COLUMNS.put(DURATION_TIME, "long");
        COLUMNS.put(IGNORE_UPDATE, "integer default 0");
        return COLUMNS;
	}

    /**
     * Adds ARCHIVE_CNT_R with no default, so rows that existed before the ALTER hold NULL there,
     * whereas a fresh table and getLateAlterSqls give the column default 0.
     */
    public static final String alterAddArchiveCntRSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "app";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(ARCHIVE_CNT_R).append(" integer");
        return b.toString();
    }

    public static final String alterAddAppTypeSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "app";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(APP_TYPE).append(" integer default -1");
        return b.toString();
    }

    public static final String alterAddInstallPathSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "app";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(INSTALL_PATH).append(" varchar(300) ");
        return b.toString();
    }

    /**
     * Returns five separate statements, each adding one column, to be executed one element at a
     * time; for example sqls[1] is ALTER TABLE app ADD DURATION_TIME long. The two archive
     * counters get default 0, so pre-existing rows read 0 in them.
     */
    public static final String[] getLateAlterSqls() {
        String tableName = "app";
        String[] sqls = new String[5];
        sqls[0] = ("ALTER TABLE " + tableName + " ADD " + START_TIME + " long");
        sqls[1] = "ALTER TABLE " + tableName + " ADD " + DURATION_TIME + " long";
        sqls[2] = "ALTER TABLE " + tableName + " ADD " + ARCHIVE_CNT_R + " integer default 0";
        sqls[3] = "ALTER TABLE " + tableName + " ADD " + ARCHIVE_CNT_L + " integer default 0";
        sqls[4] = "ALTER TABLE " + tableName + " ADD " + ARCHIVE_UPDATE_TIME + " long";
        return sqls;
    }

    /**
     * There is no WHERE clause, so this sets SIGNATURES_STR to NULL in every app row.
     */
    public static final String clearSignaturesSql() {
        StringBuffer sqlBuilder = new StringBuffer();
        sqlBuilder.append("update ").append("app")
                .append(" set ").append(AppTable.SIGNATURES_STR)
                .append("=NULL");
        return sqlBuilder.toString();
    }

	/**
	 * The trailing space after the default does not change the SQL; existing rows receive 0, the
	 * same default buildColumns declares.
	 */
	public static final String alterAddIgnoreUpdateSql(){
		StringBuilder b = new StringBuilder();
		String tableName = "app";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(IGNORE_UPDATE).append(" integer default 0 ");
		return b.toString();
	}
}
