/*
 * Carries the values of the mail-and-password login request. The constructor sets every field and
 * there are no getters or setters, so the object is only read by serialization, under the names in
 * the annotations.
 */
package com.dalsaria.abaker.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the mail and password login.
 */
public class SimpleLoginData {
    @SerializedName("mail")
    @Expose
    private String mail;
    @SerializedName("password")
    @Expose
    private String password;
    /**
     * Both flags are primitives, so Gson always writes them, as false when the caller passed
     * false.
     */
    @SerializedName("rememberMe")
    @Expose
    private boolean rememberMe;
    @SerializedName("acceptTos")
    @Expose
    private boolean acceptTos;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("newspaperId")
    @Expose
    private String newspaperId;
    @SerializedName("apnsToken")
    @Expose
    private String apnsToken;

    public SimpleLoginData(String mail, String password, boolean rememberMe, boolean acceptTos,
                           String uuid, String newspaperId, String apnsToken) {
        this.mail = mail;
        this.password = password;
        this.rememberMe = rememberMe;
        this.acceptTos = acceptTos;
        this.uuid = uuid;
        this.newspaperId = newspaperId;
        this.apnsToken = apnsToken;
    }
}
