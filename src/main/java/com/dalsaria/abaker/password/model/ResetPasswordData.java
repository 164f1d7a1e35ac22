/*
 * Carries the two strings Gson writes under the mail and newspaperId keys of the request body. The
 * class has no getters, so only serialization reads them.
 */
package com.dalsaria.abaker.password.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the password reset request.
 */
public class ResetPasswordData {
    @SerializedName("mail")
    @Expose
    private String mail;
    @SerializedName("newspaperId")
    @Expose
    private String newspaperId;

    public ResetPasswordData(String mail, String newspaperId) {
        this.mail = mail;
        this.newspaperId = newspaperId;
    }
}
