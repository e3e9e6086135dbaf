/*
 * SQLite helper for the app database at schema version 24. Both creation and upgrade first issue
 * the create SQL for every class BaseTable lists; a failure is printed and skipped, so it does not
 * stop the other tables. Upgrade then falls through a switch starting at the old version and runs
 * each later step's SQL in turn. Both helpers catch per-statement errors, so an upgrade never
 * aborts partway on a bad statement.
 */
package com.evledex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evledex.db.schema.AppTable;
import com.evledex.db.schema.BaseTable;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.schema.ResourceTable;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        // Raising this version number is what makes Android call onUpgrade for existing databases.
        // The name fixes the file in the app's database directory.
        super(context, "evledex.db", null, 24);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // An empty prefix makes createTables run each table's own create statement.
        createTables(db, "");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Makes every listed table exist before the version steps run. If a table already exists
        // and its statement fails, createTables catches the error and moves on.
        createTables(db, "");
        // With no break before default, entering at the old version runs that step and every later
        // one. For example, from 11 this runs the AppTable, DownloadInfoTable real-URL and
        // ResourceTable extension SQL, then the backup-URL SQL under 21, then the remaining steps.
        switch (oldVersion) {
            /**
             * 此处注意oldVersion版本未处理则会渐进式
             * 逐到上一版本检测处理case
             */
            case 1:
                executeSql(db, new String[]{});
            case 2:
            case 3:
                executeSql(db, new String[]{});
            case 4:
            case 5:
                executeSql(db, new String[]{});
            case 6:
            case 7:
            case 8:
                executeSql(db, new String[]{});
                executeSql(db, new String[]{});
                executeSql(db, new String[]{});
            case 9:
                executeSql(db, new String[]{});
            case 10:
                executeSql(db, new String[]{});
            case 11:
                // Reached only when the old version is 11 or lower; a database at 12 or newer
                // skips these statements.
                executeSql(db, AppTable.getLateAlterSqls());
                executeSql(db, DownloadInfoTable.getRealUrlSqls());
                executeSql(db, ResourceTable.getExtensionSqls());
            case 12:
            case 13:
                executeSql(db, new String[]{});
                executeSql(db, new String[]{});
            case 14:
                executeSql(db, new String[]{});
                executeSql(db, new String[]{});
            case 15:
            case 16:
            case 17:
                executeSql(db, new String[]{});
            case 18:
                executeSql(db, new String[]{});
            case 19:
            case 20:
                executeSql(db, new String[]{});
                executeSql(db, new String[]{});
            case 21:
                // Runs for any old version up to 21 and is skipped from 22 upward.
                executeSql(db, DownloadInfoTable.getBackupUrlSqls());
            case 22:
                executeSql(db, new String[]{});
            case 23:
            case 24:
                executeSql(db, new String[]{});
            // An old version outside the listed cases runs nothing beyond the table creation
            // above.
            default:
                break;
        }
    }

    /**
     * Each statement runs on its own, so a failing one is printed and the rest still run. A null
     * or empty array, as in most steps above, does nothing.
     */
    private static void executeSql(SQLiteDatabase db, String... sqls) {
        if (sqls != null && sqls.length > 0) {
            for (String _sqls : sqls) {
                try {
                    db.execSQL(_sqls);
                } catch (Exception e) {
                     e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates each table class through its no-arg constructor. With an empty prefix it runs that
     * table's create SQL; otherwise it executes the prefix followed by the table name. A class
     * that cannot be instantiated, or whose SQL fails, is printed and skipped.
     */
    private static void createTables(SQLiteDatabase db, String mountPrefix) {
        Class<BaseTable>[] tableClasses = BaseTable.getTableClasses();
        BaseTable table = null;
        for (int i = 0; i < tableClasses.length; i++) {
            try {
                table = tableClasses[i].newInstance();
                if (TextUtils.isEmpty(mountPrefix)) {
                    db.execSQL(table.createTableSql());
                } else {
                    db.execSQL(mountPrefix + table.getTableName());
                }
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
    }
}
