package com.dalsaria.abaker.gind.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import pl.telleria.multikiosk.BuildConfig;

public class VersionNameUtils {

    private static final String LOG_TAG = VersionNameUtils.class.getSimpleName();

    /**
     * The installed package's version name; the build's own name when the package cannot be
     * looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "Cannot read the version name: " + e.getMessage());
            return BuildConfig.VERSION_NAME;
        }
    }
}
