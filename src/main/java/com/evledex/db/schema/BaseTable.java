/*
 * Base for every table schema: a subclass names its table and supplies an ordered column map, and
 * createTableSql joins the two into one CREATE TABLE statement. getTableClasses loads the six
 * schema classes from a fixed list of names.
 */
package com.evledex.db.schema;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseTable implements BaseColumns {

	protected abstract Map<String, String> buildColumns();
	
	public abstract String getTableName();
	
	public final String createTableSql() {
		String tableName = getTableName();
		Map<String, String> colunms = buildColumns();
		
		String[] colunmNames = colunms.keySet().toArray(new String[] {});
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE ");
		b.append(tableName);
		b.append("( ");
		final int len = colunmNames.length;

		// Example: the map {A=integer, B=text} with table t gives CREATE TABLE t( A integer,B
		// text). A comma goes only between entries, none after the last; an empty map gives CREATE
		// TABLE t( ).
		for (int i = 0; i < len; i++) {
			String colunmDdl = colunms.get(colunmNames[i]);
			b.append(colunmNames[i]);
			b.append(" ");
			b.append(colunmDdl);
			
			if (i < len - 1) {
				b.append(",");
			}
		}
		b.append(")");
		return b.toString();
	}
	
	private static final String[] TABLE_CLASS_NAMES = {
		DownloadInfoTable.class.getName(),
        AppTable.class.getName(),
		ApkTable.class.getName(),
		ResourceTable.class.getName(),
		CoverTable.class.getName(),
		GiftAccountTable.class.getName(),
	};
	
	@SuppressWarnings("unchecked")
	public static Class<BaseTable>[] getTableClasses() {
		ArrayList<Class<?>> tableClasses = new ArrayList<Class<?>>();
		for (int i = 0; i < TABLE_CLASS_NAMES.length; i++) {
			try {
				// A name that fails to load is printed and skipped, so the returned array can be
				// shorter than the list.
				tableClasses.add(Class.forName(TABLE_CLASS_NAMES[i]));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Class<?>[] classes = tableClasses.toArray(new Class<?>[] {});
		return (Class<BaseTable>[]) classes;
	}
}
