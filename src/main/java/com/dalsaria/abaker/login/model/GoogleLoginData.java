package com.dalsaria.abaker.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Google login, carrying the id token from Google sign-in.
 */
public class GoogleLoginData {
    @SerializedName("idToken")
    @Expose
    private String idToken;
    @SerializedName("newspaperId")
    @Expose
    private String newspaperId;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    public GoogleLoginData(String idToken, String newspaperId, String uuid) {
        this.idToken = idToken;
        this.newspaperId = newspaperId;
        this.uuid = uuid;
    }
}
