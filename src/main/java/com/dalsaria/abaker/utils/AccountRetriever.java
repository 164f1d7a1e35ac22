/*
 * Builds an identifier for the device's user as "type_name" from the first Google account, or else
 * from the first account of any type, and returns the secure Android ID only when the device lists
 * no accounts at all.
 */
package com.dalsaria.abaker.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

public class AccountRetriever {

    private static final String LOG_TAG = AccountRetriever.class.getSimpleName();

    public static String getUserAccount(Activity activity){
        AccountManager manager = AccountManager.get(activity);
        Account[] accounts = manager.getAccountsByType("com.google");
        if(accounts.length == 0)
            accounts = manager.getAccounts();
        if(accounts.length != 0)
            return accounts[0].type + "_" + accounts[0].name;
        android.util.Log.e(LOG_TAG, "USER ACCOUNT COULD NOT BE RETRIEVED, WILL USE ANDROID_ID.");
        // The fallback value has no type prefix or underscore, so callers cannot rely on the
        // "type_name" shape.
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
