/*
 * Request payload pairing an email address with a newspaper id. The SerializedName annotations fix
 * the JSON keys to "mail" and "newspaperId", and Expose keeps both fields when Gson excludes
 * fields that lack that annotation.
 */
package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeEmailData {
    @SerializedName("mail")
    @Expose
    private String mail;
    @SerializedName("newspaperId")
    @Expose
    private Integer newspaperId;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getNewspaperId() {
        return newspaperId;
    }

    public void setNewspaperId(Integer newspaperId) {
        this.newspaperId = newspaperId;
    }

    public ChangeEmailData(String mail, Integer newspaperId) {
        this.mail = mail;
        this.newspaperId = newspaperId;
    }
}
