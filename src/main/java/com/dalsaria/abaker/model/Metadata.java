package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The metadata.json: edition title, the site address used for sharing, and one Art per
 * article page (articles[i - 1] describes contents[i]).
 */
public class Metadata {
    @SerializedName("editionTitle")
    @Expose
    private String editionTitle;
    @SerializedName("siteAddress")
    @Expose
    private String siteAddress;
    @SerializedName("articles")
    @Expose
    private List<Art> articles;

    public String getEditionTitle() {
        return editionTitle;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public List<Art> getArticles() {
        return articles;
    }
}
