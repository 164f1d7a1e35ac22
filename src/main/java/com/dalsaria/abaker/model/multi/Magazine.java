package com.dalsaria.abaker.model.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One newspaper on a shelf. id and magazineId both carry the numeric newspaper id. Type "news"
 * marks a news feed read from newsUrl; promotion tells whether it is in the current promotion.
 */
public class Magazine {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("magazineId")
    @Expose
    private int magazineId;
    @SerializedName("magazineName")
    @Expose
    private String magazineName;
    @SerializedName("coverUrl")
    @Expose
    private String coverUrl;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("newsUrl")
    @Expose
    private String newsUrl;
    @SerializedName("promotion")
    @Expose
    private Boolean promotion;

    public Integer getId() {
        return id;
    }

    public int getMagazineId() {
        return magazineId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getType() {
        return type;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public Boolean getPromotion() {
        return promotion;
    }
}
