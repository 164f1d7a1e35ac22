/*
 * Request body tying a device uuid and a date string to a multinewsstand id and to a beacon's
 * major, minor, MAC and UUID. provider starts as "android" and nothing in the class changes it.
 * The boxed Integer fields may be null.
 */
package com.dalsaria.abaker.model;

import java.text.SimpleDateFormat;

public class EventArticleBody {

    /**
     * Same pattern as in BeaconLogData: date, a literal T, time with milliseconds, then a numeric
     * zone offset.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");


    private String uuid;
    private String date;
    private Integer idMultinewsstand;
    private Integer beaconMajor;
    private Integer beaconMinor;
    private String beaconMAC;
    private String beaconUUID;
    private String provider = "android";


    public EventArticleBody(String uuid, String date, Integer idMultinewsstand, Integer beaconMajor, Integer beaconMinor, String beaconMAC, String beaconUUID) {
        this.uuid = uuid;
        this.date = date;
        this.idMultinewsstand = idMultinewsstand;
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        this.beaconMAC = beaconMAC;
        this.beaconUUID = beaconUUID;
    }



}
