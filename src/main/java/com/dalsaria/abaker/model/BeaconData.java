/*
 * Holds one beacon's identity: its major and minor numbers, a MAC string, a String id and a
 * java.util.UUID. The full constructor sets all five at once, and the getters only read them back.
 */
package com.dalsaria.abaker.model;

import java.util.UUID;

public class BeaconData {
    private int beaconMajor;
    private int beaconMinor;
    private String beaconMac;
    /**
     * This String field shares its name with the imported UUID type; Java still resolves the type
     * in the declaration below, and the constructor's plain UUID assignment targets this field.
     */
    private String UUID;
    private UUID beaconUUID;


    public BeaconData(){}

    public BeaconData(int major, int minor, String beaconMac, String uuid, UUID iBeaconUUID) {
        this.beaconMajor = major;
        this.beaconMinor = minor;
        this.beaconMac = beaconMac;
        beaconUUID = iBeaconUUID;
        UUID = uuid;
    }


    public int getBeaconMajor() {
        return beaconMajor;
    }

    public int getBeaconMinor() {
        return beaconMinor;
    }

    public String getBeaconMac() {
        return beaconMac;
    }


    public String getUUID() {
        return UUID;
    }

    public UUID getBeaconUUID() {
        return beaconUUID;
    }
}
