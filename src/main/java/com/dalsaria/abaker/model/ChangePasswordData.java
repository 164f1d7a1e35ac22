/*
 * Wraps the three password strings of a change request, serialized under the annotated names.
 */
package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Password change body: the current password and the new one twice.
 */
public class ChangePasswordData {
    @SerializedName("currentPassword")
    @Expose
    private String currentPassword;
    @SerializedName("newPassword")
    @Expose
    private String newPassword;
    @SerializedName("repeatPassword")
    @Expose
    private String repeatPassword;

    /**
     * The values are stored as given. Nothing here compares the new password with its repeat.
     */
    public ChangePasswordData(String currentPassword, String newPassword, String repeatPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.repeatPassword = repeatPassword;
    }
}
