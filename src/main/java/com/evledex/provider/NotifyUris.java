/*
 * Builds two notification URIs by appending fixed upper-case segments to the database provider's
 * base content URI.
 */
package com.evledex.provider;

import android.net.Uri;

public final class NotifyUris {

    public static Uri getMgmtListStatusUri() {
        return Uri.withAppendedPath(DatabaseProvider.contentUri, "MGMT_LIST_STATUS");
    }

    public static Uri getDownloadingCntChangedUri() {
        return Uri.withAppendedPath(DatabaseProvider.contentUri, "DOWNLOADING_CNT_CHANGED");
    }
}
