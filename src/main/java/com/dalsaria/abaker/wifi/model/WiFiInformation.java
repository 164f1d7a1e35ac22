/*
 * Holds the network that triggered a Wi-Fi promotion and is handed to Promotion.STATE as its
 * trigger information. It always reports PromotionType.WIFI. Two instances are equal when both
 * SSID and MAC match.
 */
package com.dalsaria.abaker.wifi.model;

import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.promotion.PromotionType;

import java.util.Objects;

public class WiFiInformation implements PromotionTriggerInformation {
    private String wifiSSID;

    private String wifiMAC;

    public WiFiInformation() {
    }

    public WiFiInformation(String wifiSSID, String wifiMAC) {
        this.wifiSSID = wifiSSID;
        this.wifiMAC = wifiMAC;
    }

    @Override
    public PromotionType getPromotionType() {
        return PromotionType.WIFI;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WiFiInformation)) return false;
        WiFiInformation that = (WiFiInformation) o;
        // Objects.equals counts two null fields as equal, so two instances built with the
        // no-argument constructor are equal.
        return (Objects.equals(this.wifiSSID, that.wifiSSID) && Objects.equals(this.wifiMAC, that.wifiMAC));
    }
}
