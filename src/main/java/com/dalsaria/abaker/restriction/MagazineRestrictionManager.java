/*
 * Decides whether a restriction is already satisfied and keeps local grants for it in the app's
 * default SharedPreferences. registerPublishing builds the list of restrictions a publisher
 * imposes. hasUserPermission then answers for each restriction from the logged-in user's
 * server-side adult flag and, if asked, from the stored session or guest key. The set and clear
 * methods write true or false under those same keys with apply().
 */
package com.dalsaria.abaker.restriction;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.ShelfV2;

import java.util.LinkedList;
import java.util.List;

public class MagazineRestrictionManager {

    private final String TAG = "MagazineRestrictionManager";
    /**
     * Filled only by registerPublishing and handed out as the live list, not a copy.
     */
    private List<Restriction> restrictionList = new LinkedList<>();
    private Context applicationContext;

    private MagazineRestrictionManager() {
    }

    public MagazineRestrictionManager(Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext();
    }

    public void registerPublishing(@NonNull ShelfV2 shelfV2) {
        // A null shelf adds nothing despite @NonNull. Only an adult flag that is non-null and true
        // adds ADULT, and repeated calls add it again.
        if (shelfV2 != null) {
            Boolean adult = shelfV2.getAdult();
            if (adult != null && adult) {
                restrictionList.add(Restriction.ADULT);
            }
        }
    }

    public List<Restriction> getRestrictionList() {
        return restrictionList;
    }

    public boolean hasUserPermission(Restriction restriction, LoginData loginData, boolean withLocalQuery) {
        // Logged in means a LoginData with a non-null user id; a LoginData whose id is null is
        // treated as a guest.
        boolean isLoggedIn = loginData != null && loginData.getUserId() != null;
        Log.i(TAG, "check hasUserPermission for restriction: [" + restriction +
                "] search with local storage [" + withLocalQuery +
                "] for user session [" + isLoggedIn + "]");
        switch (restriction) {
            case ADULT:
                // Example: a logged-in user whose getAdult() is false, with withLocalQuery true,
                // gets the session key's value. A guest with withLocalQuery false gets false.
                return isLoggedIn ? checkSessionPermission(restriction, loginData.getAdult(), withLocalQuery) : checkGuestPermission(restriction, withLocalQuery);
            default:
                return false;
        }
    }

    private boolean checkGuestPermission(Restriction restriction, boolean withLocalQuery) {
        return withLocalQuery ? hasGuestApplicationPermission(restriction) : false;
    }

    private boolean checkSessionPermission(Restriction restriction, Boolean userServerAge, boolean withLocalQuery) {
        // A true server flag grants access whatever withLocalQuery is. Null or false falls back to
        // the stored session key, which is read only when local checks are on.
        if (userServerAge != null && userServerAge) {
            return true;
        }
        return withLocalQuery ? hasSessionApplicationPermission(restriction) : false;
    }

    public boolean hasSessionApplicationPermission(Restriction restriction) {
        // The key is the same for every logged-in user, so a grant stored during one account's
        // session is read for the next.
        return getPreferences().getBoolean(restriction.getSessionPrefKey(), false);
    }

    public boolean hasGuestApplicationPermission(Restriction restriction) {
        return getPreferences().getBoolean(restriction.getGuestPrefKey(), false);
    }

    public void setSessionPermission(Restriction restriction) {
        Log.i(TAG, "setSessionPermission for restriction: [" + restriction + "]");
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getSessionPrefKey(), true);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following read already sees true.
        editor.apply();
    }

    public void setGuestPermission(Restriction restriction) {
        Log.i(TAG, "setGuestPermission for restriction: [" + restriction + "]");
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getGuestPrefKey(), true);
        editor.apply();
    }

    public void clearSessionApplicationPermission(Restriction restriction) {
        Log.i(TAG, "clearSessionApplicationPermission for restriction: [" + restriction + "]");
        SharedPreferences.Editor editor = getPreferences().edit();
        // Writes false instead of removing the key. Reads default to false, so the result is the
        // same.
        editor.putBoolean(restriction.getSessionPrefKey(), false);
        editor.apply();
    }

    public void clearGuestApplicationPermission(Restriction restriction) {
        Log.i(TAG, "clearGuestApplicationPermission for restriction: [" + restriction + "]");
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(restriction.getGuestPrefKey(), false);
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    private static class Log {
        final static boolean LOGIN_MODE = true;

        public static void i(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.i(TAG, message);
        }

        public static void d(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.d(TAG, message);
        }

        public static void w(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.w(TAG, message);
        }

        public static void e(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.e(TAG, message);
        }
    }
}
