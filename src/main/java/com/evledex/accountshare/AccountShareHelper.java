package com.evledex.accountshare;

import android.app.Activity;

import com.evledex.account.AccountSession;

/**
 * The accounts this app shares with the other apps through UserDatabase.
 */
public final class AccountShareHelper {

    private AccountShareHelper() {
    }

    /**
     * Opens the shared account store and takes the account that logged in last.
     */
    public static void init(Activity activity) {
        UserDatabase.getInstance(activity.getApplicationContext());
        UserDatabase.init();
        AccountSession.restoreUser();
    }
}
