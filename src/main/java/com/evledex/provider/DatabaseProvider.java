/*
 * Exposes six SQLite tables through a content provider. A static matcher maps each URI path to an
 * integer code, and query, insert, update and delete each switch on that code to choose the table
 * by name. Any URI that does not match throws IllegalArgumentException. The database helper is
 * created in onCreate and shared by every call, so no call may run before the platform has created
 * the provider. Batches run in one transaction on the helper's writable database, and static
 * helpers hand out the tables' content URIs.
 */
package com.evledex.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evledex.SygApp;
import com.evledex.db.AppDatabaseHelper;
import com.evledex.db.schema.ApkTable;
import com.evledex.db.schema.AppTable;
import com.evledex.db.schema.CoverTable;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.schema.GiftAccountTable;
import com.evledex.db.schema.ResourceTable;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {
    /**
     * Built from the app's package name when the class loads, so the manifest's provider authority
     * must equal that package name plus the database suffix for the matcher to recognise any URI.
     */
    public static final String authority = SygApp.packageName + ".database";
    public static Uri contentUri = Uri.parse("content://" + authority);

    /**
     * Only six bare paths are registered, with no id or wildcard segment, so a URI with any extra
     * segment matches NO_MATCH and every operation below rejects it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private AppDatabaseHelper dbHelper = null;

    /**
     * Codes returned by the matcher; they only need to be distinct, and each switch below maps
     * them back to table names.
     */
    private static final int DOWNLOAD_INFO = 1;
    private static final int APK = 2;
    private static final int APP = 3;
    private static final int RESOURCE = 10;
    private static final int COVER = 17;
    private static final int GIFT_ACCOUNT = 19;

    static {
        uriMatcher.addURI(authority, "download_info", DOWNLOAD_INFO);
        uriMatcher.addURI(authority, "apk", APK);
        uriMatcher.addURI(authority, "app", APP);
        uriMatcher.addURI(authority, "resource", RESOURCE);
        uriMatcher.addURI(authority, "cover", COVER);
        uriMatcher.addURI(authority, "gift_account", GIFT_ACCOUNT);
    }

    public DatabaseProvider() {
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            System.currentTimeMillis();
            // super.applyBatch applies each operation in order through this provider's insert,
            // update or delete, which use the same helper's writable database, so those writes
            // join the open transaction and commit together or not at all.
            ContentProviderResult[] result = super.applyBatch(operations);
            // Reached only if every operation succeeded; if any throws, the flag stays unset and
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any failure, including OperationApplicationException, is printed and null is returned
        // instead of a results array, so callers must check for null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsDeleted;

        switch (uriMatcher.match(uri)) {
            case DOWNLOAD_INFO:
                // A null selection deletes every row of the table; the returned count is what
                // SQLiteDatabase reports.
                rowsDeleted = db.delete("download_info", selection, selectionArgs);
                break;
            case APK:
                rowsDeleted = db.delete("apk", selection, selectionArgs);
                break;
            case APP:
                rowsDeleted = db.delete("app", selection, selectionArgs);
                break;
            case GIFT_ACCOUNT:
                rowsDeleted = db.delete("gift_account", selection, selectionArgs);
                break;
            case RESOURCE:
                rowsDeleted = db.delete("resource", selection, selectionArgs);
                break;
            case COVER:
                rowsDeleted = db.delete("cover", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // Types under vnd.android.cursor.dir declare a set of rows, which fits because every
        // registered path names a whole table.
        String type = null;

        switch (uriMatcher.match(uri)) {
            case DOWNLOAD_INFO:
                type = "vnd.android.cursor.dir/vnd.com.evledex.download";
                break;
            case APK:
                type = "";
                break;
            case APP:
                type = "";
                break;
            case GIFT_ACCOUNT:
                type = "vnd.android.cursor.dir/vnd.com.evledex.gift_account";
                break;
            case RESOURCE:
                type = "vnd.android.cursor.dir/vnd.com.evledex.resource";
                break;
            case COVER:
                type = "";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contentValues;
        // Values are copied, so the caller's object is not changed; a null argument becomes an
        // empty set, which SQLite cannot insert without a null-column hack, so that call ends in a
        // null return.
        if (values != null) {
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = 0;
        Uri resultUri = null;
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD_INFO:
                rowID = db.insert("download_info", null, contentValues);
                // The returned URI is built from the table's own CONTENT_URI, not from the request
                // URI.
                resultUri = DownloadInfoTable.CONTENT_URI;
                break;
            case APK:
                rowID = db.insert("apk", null, contentValues);
                resultUri = ApkTable.CONTENT_URI;
                break;
            case APP:
                rowID = db.insert("app", null, contentValues);
                resultUri = AppTable.CONTENT_URI;
                break;
            case GIFT_ACCOUNT:
                rowID = db.insert("gift_account", null, contentValues);
                resultUri = GiftAccountTable.CONTENT_URI;
                break;
            case RESOURCE:
                rowID = db.insert("resource", null, contentValues);
                resultUri = ResourceTable.CONTENT_URI;
                break;
            case COVER:
                rowID = db.insert("cover", null, contentValues);
                resultUri = CoverTable.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure; for example rowID 42 yields the table URI
        // with /42 appended, while -1 falls through to null.
        if (rowID > 0) {
            Uri _uri = ContentUris.withAppendedId(resultUri, rowID);
            return _uri;
        }
        return null;

    }

    @Override
    public boolean onCreate() {
        dbHelper = new AppDatabaseHelper(getContext());
        // Opening the database here lets a null result report a failed start-up to the platform.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            return true;
        }
        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder only needs the table; no grouping or having clause is applied, and a null
        // projection returns all columns.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case DOWNLOAD_INFO:
                sqLiteQueryBuilder.setTables("download_info");
                break;
            case APK:
                sqLiteQueryBuilder.setTables("apk");
                break;
            case APP:
                sqLiteQueryBuilder.setTables("app");
                break;
            case GIFT_ACCOUNT:
                sqLiteQueryBuilder.setTables("gift_account");
                break;
            case RESOURCE:
                sqLiteQueryBuilder.setTables("resource");
                break;
            case COVER:
                sqLiteQueryBuilder.setTables("cover");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, so a notifyChange on that URI or on one of its
        // descendants tells observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount;
        int match = uriMatcher.match(uri);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (match) {
            case DOWNLOAD_INFO:
                updateCount = database.update("download_info", values, selection, selectionArgs);
                break;
            case APK:
                updateCount = database.update("apk", values, selection, selectionArgs);
                break;
            case APP:
                updateCount = database.update("app", values, selection, selectionArgs);
                break;
            case GIFT_ACCOUNT:
                updateCount = database.update("gift_account", values, selection, selectionArgs);
                break;
            case RESOURCE:
                updateCount = database.update("resource", values, selection, selectionArgs);
                break;
            case COVER:
                updateCount = database.update("cover", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return updateCount;
    }

    public static Uri getApkUri() {
        return ApkTable.CONTENT_URI;
    }

    public static Uri getAppUri() {
        return AppTable.CONTENT_URI;
    }

    public static Uri getResourceUri() {
        return ResourceTable.CONTENT_URI;
    }

    /**
     * The id is appended as text, so resId 7 gives the download_info content URI followed by /7.
     */
    public static Uri getDownloadInfoUri(long resId) {
        return Uri.withAppendedPath(DownloadInfoTable.CONTENT_URI, String.valueOf(resId));
    }
}
