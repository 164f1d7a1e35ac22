/*
 * Holds a notification's title, text and tos strings together with a Kontakt SDK IBeaconDevice.
 * All four are fixed in the constructor and only read back through getters.
 */
package com.dalsaria.abaker.model;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

public class NotificationData {
    private String title;
    private String text;
    private String tos;
    private IBeaconDevice device;

    public NotificationData(String title, String text,String tos,IBeaconDevice device) {
        this.title = title;
        this.text = text;
        this.tos = tos;
        this.device = device;
    }


    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTos() {
        return tos;
    }

    public IBeaconDevice getDevice() {
        return device;
    }
}
