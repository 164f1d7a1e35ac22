package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The promotion codes the user has already used.
 */
public class PromoCodes {
    @SerializedName("codes")
    @Expose
    private ArrayList<PromotionCode> codes;

    public ArrayList<PromotionCode> getCodes() {
        return codes;
    }
}
