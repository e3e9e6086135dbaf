package com.evledex.db.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * ContentResolver calls that report a failure of the provider as "nothing done" (0 rows, null)
 * instead of throwing.
 */
public final class ContentHelper {

    private ContentHelper() {
    }

    /**
     * Applies the operations in one batch on the provider of the uri's authority.
     *
     * @return the number of affected rows (an insert counts as one); 0 when the batch failed
     */
    public static int applyBatch(ContentResolver resolver, Uri uri,
                                 ArrayList<ContentProviderOperation> operations) {
        try {
            ContentProviderResult[] results = resolver.applyBatch(uri.getAuthority(), operations);
            if (results == null) {
                return 0;
            }
            int count = 0;
            for (ContentProviderResult result : results) {
                if (result == null) {
                    continue;
                }
                if (result.count != null) {
                    count += result.count;
                } else if (result.uri != null) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return the number of deleted rows, 0 on failure
     */
    public static int delete(Context context, ContentResolver resolver, Uri uri,
                             String selection, String[] selectionArgs) {
        try {
            return resolver.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return the uri of the new row, null on failure
     */
    public static Uri insert(Context context, ContentResolver resolver, Uri uri,
                             ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the cursor, null on failure
     */
    public static Cursor query(Context context, ContentResolver resolver, Uri uri,
                               String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the number of updated rows, 0 on failure
     */
    public static int update(Context context, ContentResolver resolver, Uri uri,
                             ContentValues values, String selection, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
