package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Terms of service and privacy policy of the newsstand, both as HTML.
 */
public class RulesData {
    @SerializedName("tos")
    @Expose
    private String tos;
    @SerializedName("privacyPolicy")
    @Expose
    private String privacyPolicy;

    public String getTos() {
        return tos;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
