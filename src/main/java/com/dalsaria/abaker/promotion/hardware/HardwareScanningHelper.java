/*
 * Turns Bluetooth and location status callbacks into scanning decisions for one
 * AllowScanningListener. It caches the latest status of each so that a change in one can be judged
 * against the other: beacon scanning needs both on, while Wi-Fi scanning needs only location.
 * registerListener subscribes and then calls detect, and the results arrive through the two change
 * callbacks.
 */
package com.dalsaria.abaker.promotion.hardware;

import com.dalsaria.abaker.utils.Log;

public class HardwareScanningHelper implements HardwareScanningPrerequisite.OnChangeListener {

    private AllowScanningListener allowScanningListener;
    private HardwareScanningPrerequisite hardwareScanningPrerequisite;
    /**
     * Null until the first callback; both enabled checks treat null as off.
     */
    private HardwareScanningPrerequisite.BluetoothStatus previousBluetoothStatus;
    private HardwareScanningPrerequisite.LocalizationStatus previousLocalizationStatus;

    public interface AllowScanningListener {
        void canScanningBeacon(boolean canScan);

        void canScanningWifi(boolean canScan);
    }

    public HardwareScanningHelper(HardwareScanningPrerequisite hardwareScanningPrerequisite) {
        this.hardwareScanningPrerequisite = hardwareScanningPrerequisite;
    }

    /**
     * WIFI, and any feature not listed, counts as enabled without a check. Only Bluetooth and
     * location depend on cached status.
     */
    public boolean isHardwareFeaturesEnabled(HardwareFeatures hardwareFeatures) {
        switch (hardwareFeatures) {
            case BLUETOOTH:
                return isBluetoothEnabled();
            case WIFI:
                return true;
            case LOCALIZATION:
                return isLocalizationEnabled();
            default:
                return true;
        }
    }

    public boolean isLocalizationEnabled() {
        return previousLocalizationStatus != null && previousLocalizationStatus == HardwareScanningPrerequisite.LocalizationStatus.LOCALIZATION_ON;
    }

    public boolean isBluetoothEnabled() {
        return previousBluetoothStatus != null && previousBluetoothStatus == HardwareScanningPrerequisite.BluetoothStatus.BLUETOOTH_ON;
    }

    /**
     * The listener is stored before subscribing and detecting, so statuses reported during detect
     * already reach it.
     */
    public void registerListener(AllowScanningListener allowScanningListener) {
        Log.i("HardwareScanningHelper", "registerListener");
        this.allowScanningListener = allowScanningListener;
        hardwareScanningPrerequisite.registerListener(this);
        hardwareScanningPrerequisite.detect();
    }

    /**
     * Cached statuses survive unregistering, so the enabled checks keep answering from the last
     * values.
     */
    public void unregisterListener() {
        Log.i("HardwareScanningHelper", "unregisterListener");
        allowScanningListener = null;
        hardwareScanningPrerequisite.unregisterListener();
    }

    @Override
    public void onBluetoothChange(HardwareScanningPrerequisite.BluetoothStatus bluetoohStatus) {
        Log.i("HardwareScanningHelper", "onBluetoothChange");
        previousBluetoothStatus = bluetoohStatus;
        if (allowScanningListener != null) {
            Log.i("HardwareScanningHelper", "onBluetoothChange - allowScanningListener");
            if (bluetoohStatus == HardwareScanningPrerequisite.BluetoothStatus.BLUETOOTH_ON && previousLocalizationStatus != null && previousLocalizationStatus == HardwareScanningPrerequisite.LocalizationStatus.LOCALIZATION_ON) {
                allowScanningListener.canScanningBeacon(true);
            } else {
                allowScanningListener.canScanningBeacon(false);
            }
        }
    }

    @Override
    public void onLocalizationChange(HardwareScanningPrerequisite.LocalizationStatus localizationStatus) {
        Log.i("HardwareScanningHelper", "onLocalizationChange");
        previousLocalizationStatus = localizationStatus;
        if (allowScanningListener != null) {
            Log.i("HardwareScanningHelper", "onLocalizationChange - allowScanningListener");
            // Location on allows Wi-Fi, and allows beacons only if Bluetooth was last seen on. Any
            // other location status disallows both.
            if (localizationStatus == HardwareScanningPrerequisite.LocalizationStatus.LOCALIZATION_ON) {
                if (previousBluetoothStatus != null && previousBluetoothStatus == HardwareScanningPrerequisite.BluetoothStatus.BLUETOOTH_ON) {
                    allowScanningListener.canScanningBeacon(true);
                } else {
                    allowScanningListener.canScanningBeacon(false);
                }
                allowScanningListener.canScanningWifi(true);
            } else {
                allowScanningListener.canScanningBeacon(false);
                allowScanningListener.canScanningWifi(false);
            }
        }
    }
}
