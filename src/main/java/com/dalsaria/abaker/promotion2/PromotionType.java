/*
 * Lists the promotion kinds, each with a priority from 0 to 10 and a HardwarePrerequisite built
 * once per constant from its required permissions and hardware features.
 */
package com.dalsaria.abaker.promotion2;

import android.Manifest;
import android.support.annotation.IntRange;

import com.dalsaria.abaker.promotion2.hardware.HardwareFeatures;
import com.dalsaria.abaker.promotion2.hardware.HardwarePrerequisite;

public enum PromotionType {

    /**
     * Priority 6; needs fine location permission plus localization and Bluetooth.
     */
    BEACONS(6,
            new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            },
            new HardwareFeatures[] {
                    HardwareFeatures.LOCALIZATION,
                    HardwareFeatures.BLUETOOTH
            }),

    /**
     * Priority 4; needs the same permission plus localization and Wi-Fi.
     */
    WIFI(4,
            new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            },
            new HardwareFeatures[] {
                    HardwareFeatures.LOCALIZATION,
                    HardwareFeatures.WIFI
            });

    PromotionType(@IntRange(from = 0, to = 10) int priority,
                  String[] permissions,
                  HardwareFeatures[] hardwareFeatures) {
        this.priority = priority;
        hardwarePrerequisite = new HardwarePrerequisite(permissions, hardwareFeatures);
    }

    public HardwarePrerequisite getHardwarePrerequisite() {
        return hardwarePrerequisite;
    }

    public final @IntRange(from = 0, to = 10) int priority;
    private HardwarePrerequisite hardwarePrerequisite;
}
