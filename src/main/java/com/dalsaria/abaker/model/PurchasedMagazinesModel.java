package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One edition the user has bought; the id is the edition name.
 */
public class PurchasedMagazinesModel {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
