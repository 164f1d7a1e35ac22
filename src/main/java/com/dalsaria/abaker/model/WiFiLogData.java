/*
 * Records SSID, MAC, UUID, a creation time as a string and coordinates, with no setters or
 * getters. The no-argument constructor leaves the strings null and the coordinates 0.0.
 */
package com.dalsaria.abaker.model;

import java.text.SimpleDateFormat;

public class WiFiLogData {

    /**
     * SimpleDateFormat is not thread-safe, so callers sharing this static instance across threads
     * must synchronize.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private String wifiSSID;
    private String wifiMAC;
    private String UUID;
    private String createdOn;

    private double latitude;
    private double longitude;

    public WiFiLogData() {}

    public WiFiLogData(String wifiSSID, String wifiMAC, String UUID, String createdOn, double latitude, double longitude) {
        this.wifiSSID = wifiSSID;
        this.wifiMAC = wifiMAC;
        this.UUID = UUID;
        this.createdOn = createdOn;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
