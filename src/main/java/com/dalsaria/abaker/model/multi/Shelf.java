package com.dalsaria.abaker.model.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One named shelf of newspapers on the multi-newsstand front page. Callers iterate the magazines
 * without a null check, so a shelf sent without them keeps an empty list.
 */
public class Shelf {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("magazines")
    @Expose
    private List<Magazine> magazines = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Magazine> getMagazines() {
        return magazines;
    }
}
