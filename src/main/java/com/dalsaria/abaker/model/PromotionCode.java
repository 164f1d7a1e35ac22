package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One used promotion code with the product it gave and the date it was used, shown as sent.
 */
public class PromotionCode {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("product")
    @Expose
    private String product;
    @SerializedName("date")
    @Expose
    private String date;

    public String getCode() {
        return code;
    }

    public String getProduct() {
        return product;
    }

    public String getDate() {
        return date;
    }
}
