/*
 * Reports whether the system downloads provider package is disabled, by reading its enabled
 * setting from the PackageManager.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckDownloaderManager {
    public static final String DM_DISABLED = "dmDisabled";
    public static final String DM_ENABLED = "dmEnabled";

    public static boolean isDownloadManagerDisabled(Context context){
        PackageManager pm = context.getPackageManager();
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");

        // The three disabled states count as disabled, and the default and enabled states do not.
        // If the package is absent, getApplicationEnabledSetting throws IllegalArgumentException
        // to the caller.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return true;
        }

        return false;
    }



}
