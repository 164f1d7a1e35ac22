/*
 * Pairs the permissions and hardware features a promotion type needs. Null arrays become empty
 * ones, so the getters never return null. Arrays that are supplied are stored and returned as they
 * are, without copying.
 */
package com.dalsaria.abaker.promotion.hardware;

public class HardwarePrerequisite {

    private final HardwareFeatures[] hardwareFeaturesList;
    private final String[] permissionList;

    public HardwarePrerequisite(String[] permissionList, HardwareFeatures[] hardwareFeaturesList) {
        if (permissionList != null) {
            this.permissionList = permissionList;
        } else {
            this.permissionList = new String[]{};
        }
        if (hardwareFeaturesList != null) {
            this.hardwareFeaturesList = hardwareFeaturesList;
        } else {
            this.hardwareFeaturesList = new HardwareFeatures[]{};
        }
    }

    public HardwareFeatures[] getHardwareFeaturesList() {
        return hardwareFeaturesList;
    }

    public String[] getPermissionList() {
        return permissionList;
    }
}
