/*
 * Lists the three device capabilities whose enabled state promotion checks test.
 */
package com.dalsaria.abaker.promotion2.hardware;

public enum HardwareFeatures {
    LOCALIZATION, BLUETOOTH, WIFI
}
