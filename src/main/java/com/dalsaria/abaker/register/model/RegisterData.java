/*
 * Gson model for the registration request body. Each field's @SerializedName gives its JSON key,
 * and @Expose keeps it in the output when Gson is built to exclude fields without that annotation.
 * Mail, password, rpassword, tos and agreements have getters and setters. Newsletter, country,
 * newspaperId and uuid have only setters, so they reach the JSON but are not read back in Java.
 */
package com.dalsaria.abaker.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration form, sent as the body of the account creation request.
 */
public class RegisterData {
    @SerializedName("mail")
    @Expose
    private String mail;
    @SerializedName("password")
    @Expose
    private String password;
    /**
     * Serialized under its own key, rpassword, next to password.
     */
    @SerializedName("rpassword")
    @Expose
    private String rpassword;
    /**
     * A primitive boolean, so an unset value is serialized as false rather than left out. The same
     * holds for agreements and newsletter.
     */
    @SerializedName("tos")
    @Expose
    private boolean tos;
    @SerializedName("agreements")
    @Expose
    private boolean agreements;
    @SerializedName("newsletter")
    @Expose
    private boolean newsletter;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * Integer rather than int, so an unset id stays null, and Gson leaves null fields out of the
     * JSON unless it is built with serializeNulls.
     */
    @SerializedName("newspaperId")
    @Expose
    private Integer newspaperId;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    /**
     * Gson and callers create the empty form here and fill it with the setters.
     */
    public RegisterData() {
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRpassword() {
        return rpassword;
    }

    public void setRpassword(String rpassword) {
        this.rpassword = rpassword;
    }

    public boolean isTos() {
        return tos;
    }

    public void setTos(boolean tos) {
        this.tos = tos;
    }

    public boolean isAgreements() {
        return agreements;
    }

    public void setAgreements(boolean agreements) {
        this.agreements = agreements;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNewspaperId(Integer newspaperId) {
        this.newspaperId = newspaperId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
