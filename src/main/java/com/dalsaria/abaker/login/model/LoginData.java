/*
 * Holds the session one login answer carries. Gson creates it through the no-argument constructor
 * and fills the private fields by their serialized names, and the setters let code fill or change
 * the same fields by hand. Every field is marked @Expose, so a Gson limited to exposed fields
 * reads them all too.
 */
package com.dalsaria.abaker.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Session returned by login, registration and token refresh. It is read with a plain Gson, so the
 * wire names are given here (the same names LoginDataParser reads).
 */
public class LoginData {
    @SerializedName("id")
    @Expose
    private String userId;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;
    /**
     * The wire key starts with a dot. The value is kept as the raw string and is never parsed
     * here.
     */
    @SerializedName(".expire")
    @Expose
    private String expire;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("surname")
    @Expose
    private String surname;
    @SerializedName("parentNewspaperId")
    @Expose
    private String parentNewspaperId;
    @SerializedName("mail")
    @Expose
    private String mail;
    /**
     * A boxed Boolean, so a missing key stays null instead of turning into false.
     */
    @SerializedName("adult")
    @Expose
    private Boolean adult;

    /**
     * Gson uses this no-argument constructor to create the object before it sets the fields.
     */
    public LoginData() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    /**
     * Name and surname have setters but no getters, so only reflection, such as Gson
     * serialization, reads them back.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getParentNewspaperId() {
        return parentNewspaperId;
    }

    public void setParentNewspaperId(String parentNewspaperId) {
        this.parentNewspaperId = parentNewspaperId;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Null when the server did not say; callers treat null as not adult.
     */
    public Boolean getAdult() {
        return adult;
    }
}
