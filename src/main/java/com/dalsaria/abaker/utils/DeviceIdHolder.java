/*
 * Gives the app a per-installation identifier: a random UUID saved in the package-named shared
 * preferences the first time one is needed, then cached in a static field for the life of the
 * process.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.abaker.NewsstandApplication;

import java.util.UUID;

public class DeviceIdHolder {

    private static String deviceId;

    /**
     * synchronized so that two first callers cannot each generate and store a different UUID.
     */
    public static synchronized String getDeviceId(){
        if(deviceId == null)
            deviceId = prepareDeviceId();
        return deviceId;
    }

    private static String prepareDeviceId() {
        // Reads the stored value twice; apply updates the in-memory preferences at once, so the
        // second read already sees the new UUID before it reaches disk.
        if (StringUtils.isEmpty(retrieveUUID())) {
            saveUUID();
        }
        return retrieveUUID();
    }

    private static String retrieveUUID() {
        SharedPreferences prefs = NewsstandApplication.getContext().getSharedPreferences(
                NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        return prefs.getString(DEVICE_INTALATION_ID_TAG, "");
    }

    private final static void saveUUID() {
        SharedPreferences prefs = NewsstandApplication.getContext().getSharedPreferences(
                NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEVICE_INTALATION_ID_TAG, generateUUID());
        editor.apply();
    }

    private static String generateUUID() {
        return UUID.randomUUID()
                .toString();
    }

    private static final String DEVICE_INTALATION_ID_TAG = "deviceInstalationId";
}
