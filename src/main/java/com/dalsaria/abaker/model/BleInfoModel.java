/*
 * Groups a uuid, body, type and provider string set once by the constructor, with no accessors.
 */
package com.dalsaria.abaker.model;

public class BleInfoModel {
    private String uuid;
    private String body;
    private String type;
    private String provider;

    public BleInfoModel(String uuid, String body, String type, String provider) {
        this.uuid = uuid;
        this.body = body;
        this.type = type;
        this.provider = provider;
    }
}
