/*
 * Copies sixteen device strings one to one into private fields, so that Gson can turn the object
 * into JSON.
 */
package com.dalsaria.abaker.model;

/**
 * The device's android.os.Build values, in constructor order. Only serialized with Gson; the
 * fields are set only in the constructor and have no getters.
 */
public class BuildInfo {
    private String board;
    private String radioVersion;
    private String bootloader;
    private String brand;
    private String device;
    private String display;
    private String fingerprint;
    private String hardware;
    private String host;
    private String id;
    private String manufacturer;
    private String model;
    private String product;
    private String serial;
    private String tags;
    private String type;

    /**
     * All sixteen parameters are Strings, so swapping two arguments still compiles. Each value
     * lands in the field of the same name, so the caller's argument order must match this list
     * exactly.
     */
    public BuildInfo(String board, String radioVersion, String bootloader, String brand,
                     String device, String display, String fingerprint, String hardware,
                     String host, String id, String manufacturer, String model,
                     String product, String serial, String tags, String type) {
        this.board = board;
        this.radioVersion = radioVersion;
        this.bootloader = bootloader;
        this.brand = brand;
        this.device = device;
        this.display = display;
        this.fingerprint = fingerprint;
        this.hardware = hardware;
        this.host = host;
        this.id = id;
        this.manufacturer = manufacturer;
        this.model = model;
        this.product = product;
        this.serial = serial;
        this.tags = tags;
        this.type = type;
    }
}
