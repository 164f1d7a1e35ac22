package com.dalsaria.abaker.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.settings.Configuration;

/**
 * Class used for getting a variables from a SharedPreferences.
 */
public class NotificationConfiguration {

    public static boolean RECEIVE_NOTIFICATIONS;
    public static boolean RECEIVE_NOTIFICATIONS_DOWNLOAD;
    public static boolean CAN_DOWNLOAD;

    /**
     * initializing variables based on given context
     * context is used for getting a DefaultSharedPreferences
     * @param context as context
     */
    public static void init(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing preferences default to receiving notifications and downloads, with no Wi-Fi-only
        // restriction.
        RECEIVE_NOTIFICATIONS = pref.getBoolean("pref_receive_notifications", true);
        RECEIVE_NOTIFICATIONS_DOWNLOAD = pref.getBoolean("pref_receive_notifications_download", true);
        boolean downloadOnlyWiFi = pref.getBoolean("pref_receive_notifications_download_only_wifi", false);

        // Downloading is allowed unless Wi-Fi-only is set and the connection is not Wi-Fi. The
        // value is a snapshot taken when this runs, and it goes stale if the connection changes.
        CAN_DOWNLOAD = !downloadOnlyWiFi | Configuration.connectionIsWiFi(context);
    }
}
