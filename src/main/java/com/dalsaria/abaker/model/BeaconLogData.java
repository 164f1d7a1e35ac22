/*
 * Carries one beacon log record: identity, distance, tx power, battery, a device id and a creation
 * time. The nine-argument constructor is the only code that assigns these fields, and no method
 * reads them back.
 */
package com.dalsaria.abaker.model;

import java.text.SimpleDateFormat;

public class BeaconLogData {

   /**
    * The pattern gives year-month-day, a literal T, then hours:minutes:seconds.milliseconds and a
    * numeric zone offset such as +0000.
    */
   public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private int beaconMajor;
    private int beaconMinor;
    private String beaconMAC;
    /**
     * The distance is an int, while tx power and battery are kept as strings.
     */
    private int beaconDistance;
    private String beaconUUID;
    private String beacontxpower;
    private String beaconBattery;
    private String UUID;
    private String createdOn;

    public BeaconLogData(int beaconMajor, int beaconMinor, String beaconMAC, int beaconDistance, String beaconUUID,
                         String beacontxpower, String beaconBattery,
                         String uuid,  String createdOn) {

        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        this.beaconMAC = beaconMAC;
        this.beaconDistance = beaconDistance;
        this.beaconUUID = beaconUUID;
        this.beacontxpower = beacontxpower;
        this.beaconBattery = beaconBattery;
        UUID = uuid;
        this.createdOn = createdOn;
    }

    public BeaconLogData() {
    }
}
