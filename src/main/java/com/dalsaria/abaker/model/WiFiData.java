/*
 * Holds a network SSID and MAC together with a UUID. No setters exist, so values come from the
 * three-argument constructor; the no-argument constructor leaves all three null.
 */
package com.dalsaria.abaker.model;

public class WiFiData {

    private String wifiSSID;
    private String wifiMAC;
    private String UUID;

    public WiFiData() {
    }

    public WiFiData(String wifiSSID, String wifiMAC, String UUID) {
        this.wifiSSID = wifiSSID;
        this.wifiMAC = wifiMAC;
        this.UUID = UUID;
    }


    public String getWifiSSID() {
        return wifiSSID;
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public String getUUID() {
        return UUID;
    }
}
