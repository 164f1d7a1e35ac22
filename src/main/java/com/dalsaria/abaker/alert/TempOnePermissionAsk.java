/*
 * Keeps one flag in private SharedPreferences. canAsk returns true until asking has been called
 * once, and false from then on, across restarts.
 */
package com.dalsaria.abaker.alert;

import android.content.Context;
import android.content.SharedPreferences;

public class TempOnePermissionAsk {
    private static final String PREFERENCES_PERMISSION = "preferencesPermission";
    private static final String PREFERENCES_KEY = "permissionKey";

    public static boolean canAsk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PERMISSION, Context
                .MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCES_KEY, true);
    }

    public static void asking(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PERMISSION, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_KEY, false);
        // commit writes to disk synchronously and blocks the caller until the write is done.
        editor.commit();
    }
}
