/*
 * Describes the resource table, keyed by the combination of RESOURCE_TYPE_ID, RESOURCE_ID and
 * PACKAGE_ID rather than by one column. It supplies column constants, a content URI, the map that
 * BaseTable.createTableSql renders as CREATE TABLE, and ALTER strings that add columns to an
 * existing table. Several constants differ from the column text they name: VERSION_CODE is
 * VERSIONCODE, ICON_URL is ICON and DOWNLOAD_URL is URL. Queries must therefore use the constants'
 * values, not the field names.
 */
package com.evledex.db.schema;

import android.net.Uri;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资源表
 */
public class ResourceTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/resource");

	/**
	 * 列表Id
	 */
	public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";

	/**
	 * 资源id
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	
	/**
	 * 包id
	 */
	public static final String PACKAGE_ID = "PACKAGE_ID";
	
	/**
	 * 渠道id
	 */
	public static final String CHANNEL_ID = "CHANNEL_ID";
	
	/**
	 * 包名
	 */
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	
	/**
	 * versionCode
	 */
	public static final String VERSION_CODE = "VERSIONCODE";
	
	/**
	 * versionName
	 */
	public static final String VERSION_NAME = "VERSIONNAME";
	
	/**
	 * 资源名称
	 */
	public static final String NAME = "NAME";
	
	/**
	 * 资源图标url
	 */
	public static final String ICON_URL = "ICON";

	/**
	 * 资源下载url
	 */
	public static final String DOWNLOAD_URL = "URL";

	/**
	 * 资源下载sslUrl
	 */
	public static final String SSL_URL = "SSL_URL";

	/**
	 * 资源大小
	 */
	public static final String FILE_SIZE = "FILE_SIZE";
	
	/**
	 * 资源名称首字母
	 */
	public static final String FIRST_SPELL = "FIRST_SPELL";
	
	/**
	 * 资源入库时间
	 */
	public static final String CREATED_DATE = "CREATED_DATE";
	
	/**
	 * 云收藏次数
	 */
	public static final String NET_ARCHIVE_CNT = "NET_ARCHIVE_CNT";

    /**
     * 扩展信息
     */
    public static final String EXTENSION = "EXTENSION";

    /**
     * 是否是原始资源，默认为1
     */
    public static final String ORIGINAL = "ORIGINAL";


    /**
     * Shared static map, filled without clearing and returned itself; repeat puts only replace
     * values, so the entry order stays fixed.
     */
    private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	
	@Override
	public final String getTableName() {
		return "resource";
	}

	@Override
	protected final Map<String, String> buildColumns() {
		// The three id columns are plain integers here; their combined uniqueness comes from the
		// constraint entry added last.
		COLUMNS.put(RESOURCE_TYPE_ID, "integer");
		COLUMNS.put(RESOURCE_ID, "integer");
		COLUMNS.put(PACKAGE_ID, "integer");
		COLUMNS.put(CHANNEL_ID, "integer");
		COLUMNS.put(PACKAGE_NAME, "varchar(100)");
		COLUMNS.put(VERSION_CODE, "integer");
		COLUMNS.put(VERSION_NAME, "varchar(100)");
		COLUMNS.put(NAME, "varchar(100)");
		COLUMNS.put(ICON_URL, "varchar(300)");
		COLUMNS.put(DOWNLOAD_URL, "varchar(500)");
		COLUMNS.put(SSL_URL, "text");
		COLUMNS.put(FILE_SIZE, "integer");
		COLUMNS.put(FIRST_SPELL, "char(1)");
		COLUMNS.put(CREATED_DATE, "long");
        COLUMNS.put(NET_ARCHIVE_CNT, "integer");
        COLUMNS.put(EXTENSION, "text");
        COLUMNS.put(ORIGINAL, "integer default 1");
        // This entry is not a column. createTableSql writes the key, a space and the value, giving
        // constraint ids primary key (RESOURCE_TYPE_ID,RESOURCE_ID,PACKAGE_ID). SQL requires table
        // constraints after all column definitions, so this must stay the last put. Code that
        // treats the map keys as column names would see this key too.
        COLUMNS.put("constraint ids primary key", "("+RESOURCE_TYPE_ID+","
        		+ RESOURCE_ID+","+PACKAGE_ID+")");
		return COLUMNS;
	}

    /**
     * Adds CHANNEL_ID with no default, so existing rows hold NULL there.
     */
    public static final String alterAddChannelIdSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "resource";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(ResourceTable.CHANNEL_ID).append(" integer");
        return b.toString();
    }

    public static final String alterAddNetArchiveCntSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "resource";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(NET_ARCHIVE_CNT).append(" integer");
        return b.toString();
    }

    /**
     * Two statements, each executed on its own. EXTENSION starts as NULL in existing rows, while
     * ORIGINAL gets default 1, so existing rows read 1, the same as a fresh table.
     */
    public static final String[] getExtensionSqls() {
        String tableName = "resource";
        String[] sqls = new String[2];
        sqls[0] = ("ALTER TABLE " + tableName + " ADD " + EXTENSION + " text");
        sqls[1] = "ALTER TABLE " + tableName + " ADD " + ORIGINAL + " integer default 1";
        return sqls;
    }

	/**
	 * Adds SSL_URL as text; existing rows hold NULL there because no default is given.
	 */
	public static final String alterAddSslUrlSql() {
		StringBuilder b = new StringBuilder();
		String tableName = "resource";
		b.append("ALTER TABLE ").append(tableName).append(" ADD ")
				.append(ResourceTable.SSL_URL).append(" text");
		return b.toString();
	}
}
