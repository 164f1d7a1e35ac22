/*
 * Lists the promotion triggers with their priority and the permissions and hardware features each
 * one needs, bundled into one HardwarePrerequisite per constant. A higher number wins in
 * PromotionHelper, so BEACONS (6) outranks the default 5, which outranks WIFI (4).
 * UNKNOWN_PRIORITY -1 marks that no trigger is active.
 */
package com.dalsaria.abaker.promotion;

import android.Manifest;
import android.support.annotation.IntRange;

import com.dalsaria.abaker.promotion.hardware.HardwareFeatures;
import com.dalsaria.abaker.promotion.hardware.HardwarePrerequisite;

public enum PromotionType {

    BEACONS(6,  new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new HardwareFeatures[]{HardwareFeatures.LOCALIZATION, HardwareFeatures.BLUETOOTH, HardwareFeatures.WIFI}),
    WIFI(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new HardwareFeatures[]{HardwareFeatures.LOCALIZATION, HardwareFeatures.WIFI});

    private HardwarePrerequisite hardwarePrerequisite;

    public static final int DEFAULT_PRIORITY = 5;
    public static final int UNKNOWN_PRIORITY = -1;

    @IntRange(from = 0, to = 10)
    public final int priority;

    private PromotionType(int priority, String[] permissionList, HardwareFeatures[] hardwareFeaturesList) {
        this.priority = priority;
        this.hardwarePrerequisite = new HardwarePrerequisite(permissionList, hardwareFeaturesList);
    }

    public HardwarePrerequisite getHardwarePrerequisite(){
        return hardwarePrerequisite;
    }


}
