/*
 * Describes the cover table, one row per image URL, holding the image bytes, a display time
 * window, a counter and the fields for the tap target. It supplies column constants, a content
 * URI, a projection list and the column map for BaseTable.createTableSql. It also supplies one
 * ALTER string each for FORWARD_URL, RESOURCE_ID, RESOURCE_TYPE, IS_BOTTOM_AD and URL_TYPE, each
 * adding that column with the type and default buildColumns gives it, so an upgraded table matches
 * a new one.
 */
package com.evledex.db.schema;

import android.net.Uri;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告列表
 */
public class CoverTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/cover");

    /**
     * Lists nine of the ten columns and leaves out DATA, so a query with this projection does not
     * fetch the blob; DATA has to be requested separately.
     */
    public static String[] getColumnNames() {
        return new String[]{
                URL,
                START_TIME,
                END_TIME,
                DATA_COUNT,
                FORWARD_URL,
        	RESOURCE_ID,
        	RESOURCE_TYPE,
        	IS_BOTTOM_AD,
                URL_TYPE
        };
    }

    /**
     * 启动图url
     */
    public static final String URL = "URL";

    /**
     * 启动图data
     */
    public static final String DATA = "DATA";

    /**
     * 启动图startTime
     */
    public static final String START_TIME = "START_TIME";

    /**
     * 启动图endTime
     */
    public static final String END_TIME = "END_TIME";

    /**
     * 下载次数
     */
    public static final String DATA_COUNT = "data_count";


    /**
     * 启动广告跳转的url。
     * 默认为空
     */
    public static final String FORWARD_URL = "forward_Url";

    /**
     * 启动广告对应的resourceId。默认为0
     */
    public static final String RESOURCE_ID = "resource_id";

    /**
     * 启动广告对应的resourceType.默认为0
     */
    public static final String RESOURCE_TYPE = "resource_type";

    /**
     * 启动广告展示形式，默认为0
     */
    public static final String IS_BOTTOM_AD = "is_bottom_ad";

    /**
     * forwardUrl的含义
     * 默认为0
     */
    public static final String URL_TYPE = "url_type";


    /**
     * Shared static map that buildColumns fills without clearing and then returns. Repeat calls
     * still yield the same ten entries in order, because put only replaces the values of existing
     * keys.
     */
    private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

    @Override
    public final String getTableName() {
        return "cover";
    }

    @Override
    protected final Map<String, String> buildColumns() {
        // URL is the primary key, so a given image URL can have only one row.
        COLUMNS.put(URL, "text primary key");
        COLUMNS.put(DATA, "blob");
        // The time and count columns default to 0, so a row inserted without them holds 0 rather
        // than NULL.
        COLUMNS.put(START_TIME, "long default 0");
        COLUMNS.put(END_TIME, "long default 0");
        COLUMNS.put(DATA_COUNT, "long default 0");
        COLUMNS.put(FORWARD_URL, "text");
        COLUMNS.put(RESOURCE_ID, "long default 0");
        COLUMNS.put(RESOURCE_TYPE, "long default 0");
        COLUMNS.put(IS_BOTTOM_AD, "int default 0");
        COLUMNS.put(URL_TYPE, "int default 0");
        return COLUMNS;
    }

    public static final String alterAddForwardUrlSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "cover";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(FORWARD_URL).append(" text");
        return b.toString();
    }

    public static String alterAddResourceIdSql() {
    	StringBuilder b = new StringBuilder();
        String tableName = "cover";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(RESOURCE_ID).append(" long default 0 ");
        return b.toString();
    }

    public static String alterAddResourceTypeSql() {
    	StringBuilder b = new StringBuilder();
        String tableName = "cover";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(RESOURCE_TYPE).append(" long default 0 ");
        return b.toString();
    }

    /**
     * After this runs, existing rows read 0 for IS_BOTTOM_AD, just as a new table gives 0 to rows
     * inserted without it.
     */
    public static String alterAddIsBottomAdSql() {
    	StringBuilder b = new StringBuilder();
        String tableName = "cover";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(IS_BOTTOM_AD).append(" int default 0 ");
        return b.toString();
    }

    public static String alterAddUrlTypeSql() {
        StringBuilder b = new StringBuilder();
        String tableName = "cover";
        b.append("ALTER TABLE ").append(tableName).append(" ADD ")
                .append(URL_TYPE).append(" int default 0 ");
        return b.toString();
    }
}
