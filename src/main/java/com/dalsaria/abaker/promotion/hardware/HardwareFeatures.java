/*
 * Device capabilities that a promotion type can require before scanning.
 */
package com.dalsaria.abaker.promotion.hardware;

public enum HardwareFeatures {
    LOCALIZATION,
    BLUETOOTH,
    WIFI
}
