package com.dalsaria.abaker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the "keep the screen on while reading" setting of xml/preferences.
 */
public class BrightScreenPrefChecker {

    private static final String PREF_KEEP_SCREEN_ON = "pref_keep_screen_on";

    public static boolean brightScreenPrefIsOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEEP_SCREEN_ON, false);
    }
}
