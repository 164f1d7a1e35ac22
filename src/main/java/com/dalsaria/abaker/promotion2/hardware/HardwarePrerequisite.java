package com.dalsaria.abaker.promotion2.hardware;

import java.util.Arrays;

/**
 * Sada oprávnění a hardware, které jsou potřeba pro spuštění promotion.
 */
public class HardwarePrerequisite  {

    /**
     * Neither array is ever null after construction. The arrays passed in are kept and returned as
     * they are, not copied, so later changes to them show through the getters.
     */
    private final HardwareFeatures[] hardwareFeaturesList;
    private final String[] permissionList;

    /**
     * Constructor.
     * @param permissionList    Požadovaná sada oprávnění, pokud je null použije se prázdné pole
     * @param hardwareFeaturesList  Požadovaná sada hardware, pokud je null použije se prázdné pole
     */
    public HardwarePrerequisite(String[] permissionList, HardwareFeatures[] hardwareFeaturesList){
        // A null argument becomes an empty array, so callers can loop over the getters without
        // null checks.
        if (permissionList != null){
            this.permissionList = permissionList;
        }else {
            this.permissionList = new String[0];
        }
        if (hardwareFeaturesList != null){
            this.hardwareFeaturesList = hardwareFeaturesList;
        }else {
            this.hardwareFeaturesList = new HardwareFeatures[0];
        }
    }

    public HardwareFeatures[] getHardwareFeaturesList() {
        return hardwareFeaturesList;
    }

    public String[] getPermissionList() {
        return permissionList;
    }

    @Override
    public String toString() {
        return "HardwarePrerequisite{" +
                "hardwareFeaturesList=" + Arrays.toString(hardwareFeaturesList) +
                ", permissionList=" + Arrays.toString(permissionList) +
                '}';
    }
}
