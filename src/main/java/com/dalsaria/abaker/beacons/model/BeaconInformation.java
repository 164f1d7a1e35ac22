/*
 * Snapshots the identity fields of an iBeacon (major, minor, proximity UUID, address and unique
 * id) as a promotion trigger of type BEACONS. Its equals compares all five fields against either
 * another BeaconInformation or a live IBeaconDevice, so a stored trigger can be matched against
 * beacons reported by the scanner. hashCode uses the same fields.
 */
package com.dalsaria.abaker.beacons.model;

import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.promotion.PromotionType;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.Objects;
import java.util.UUID;

public class BeaconInformation implements PromotionTriggerInformation {
    private int major;
    private int minor;
    private UUID proximityUUID;
    private String address;
    private String uniqueId;

    /**
     * Leaves every field at its default, 0 or null, so the setters can fill it in.
     */
    public BeaconInformation() {
    }

    /**
     * Reads the device's values once here; later reads from the device are not made.
     */
    public BeaconInformation(IBeaconDevice beaconDevice) {
        major = beaconDevice.getMajor();
        minor = beaconDevice.getMinor();
        proximityUUID = beaconDevice.getProximityUUID();
        address = beaconDevice.getAddress();
        uniqueId = beaconDevice.getUniqueId();
    }

    public BeaconInformation(int major, int minor, UUID proximityUUID, String address, String uniqueId) {
        this.major = major;
        this.minor = minor;
        this.proximityUUID = proximityUUID;
        this.address = address;
        this.uniqueId = uniqueId;
    }

    @Override
    public PromotionType getPromotionType() {
        return PromotionType.BEACONS;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public void setProximityUUID(UUID proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        else if (obj instanceof BeaconInformation) {
            BeaconInformation beaconInformation = (BeaconInformation) obj;
            // Objects.equals counts two null UUIDs, addresses or unique ids as equal, so partly
            // filled instances compare without a NullPointerException.
            return (major == beaconInformation.major &&
                    minor == beaconInformation.minor &&
                    Objects.equals(proximityUUID, beaconInformation.proximityUUID) &&
                    Objects.equals(address, beaconInformation.address) &&
                    Objects.equals(uniqueId, beaconInformation.uniqueId));
        } else if (obj instanceof IBeaconDevice) {
            // Comparing against a raw device with no conversion lets a stored trigger be tested
            // directly against a scanner callback's beacon. All five fields must match, so the
            // same beacon reported with a different address is unequal.
            IBeaconDevice iBeaconDevice = (IBeaconDevice) obj;
            return (major == iBeaconDevice.getMajor() &&
                    minor == iBeaconDevice.getMinor() &&
                    Objects.equals(proximityUUID, iBeaconDevice.getProximityUUID()) &&
                    Objects.equals(address, iBeaconDevice.getAddress()) &&
                    Objects.equals(uniqueId, iBeaconDevice.getUniqueId()));
        }
        // Any other type, and null, gives false.
        return false;
    }

    /**
     * Built from the same five fields as equals, so equal triggers hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(major, minor, proximityUUID, address, uniqueId);
    }
}
