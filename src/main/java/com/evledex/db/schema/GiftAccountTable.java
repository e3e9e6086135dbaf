/*
 * Describes the gift_account table of gift-pack account records, keyed by an autoincrementing _id.
 * It provides column constants, a content URI, and the column map that BaseTable.createTableSql
 * turns into CREATE TABLE. No ALTER strings are defined for this table.
 */
package com.evledex.db.schema;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evledex.provider.DatabaseProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *游戏礼包账号数据库
 */
public class GiftAccountTable extends BaseTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority
            + "/gift_account");

	/**
	 * 记录ID
	 */
	public static final String _ID = BaseColumns._ID;

	/**
	 * 账号ID
	 */
	public static final String ACCOUNT_ID = "ACCOUNT_ID";

	/**
	 * 账号密码
	 */
	public static final String PASSWORD = "PASSWORD";

	/**
	 * 账号帐号
	 */
	public static final String ACCOUNT = "ACCOUNT";

	/**
	 * 所属渠道ID
	 */
	public static final String CHANNEL_ID = "CHANNEL_ID";

	public static final String ITEM_ID = "ITEM_ID";



	public static final String ITEM_NAME = "ITEM_NAME";

	public static final String ITEM_DESCRIPTION = "ITEM_DESCRIPTION";


	public static final String ACCOUNT_USAGE = "ACCOUNT_USAGE";


	/**
	 * EXPIRE_DATE and EXCHANGE_DATE are varchar(100) columns, so any ordering or comparison on
	 * them is by string, not by number.
	 */
	public static final String EXPIRE_DATE = "EXPIRE_DATE";


	public static final String EXCHANGE_DATE = "EXCHANGE_DATE";


	public static final String SALESETTING_ID = "SALESETTING_ID";

	public static final String ICON = "ICON";

	public static final String MID = "MID";

	public static final String HDICON = "HDICON";

	/**
	 * Static map shared across instances; buildColumns fills it without clearing and returns the
	 * map itself. Its 15 entries keep their insertion order, which fixes the column order in
	 * CREATE TABLE.
	 */
	private static final HashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

	@Override
	public final String getTableName() {
		return "gift_account";
	}

	@Override
	protected final Map<String, String> buildColumns() {
		COLUMNS.put(_ID, "integer primary key autoincrement");
		COLUMNS.put(ACCOUNT_ID, "integer");
		COLUMNS.put(PASSWORD, "varchar(100)");
		COLUMNS.put(ACCOUNT, "varchar(100)");
		COLUMNS.put(CHANNEL_ID, "integer");
		COLUMNS.put(ITEM_ID, "integer");
		COLUMNS.put(ITEM_NAME, "varchar(100)");
		COLUMNS.put(ITEM_DESCRIPTION, "text");
		COLUMNS.put(ACCOUNT_USAGE, "text");
		COLUMNS.put(EXPIRE_DATE, "varchar(100)");
		COLUMNS.put(EXCHANGE_DATE, "varchar(100)");
		COLUMNS.put(SALESETTING_ID, "integer");
		COLUMNS.put(ICON, "text");
		COLUMNS.put(MID, "integer");
		COLUMNS.put(HDICON, "text");
		return COLUMNS;
	}

}
