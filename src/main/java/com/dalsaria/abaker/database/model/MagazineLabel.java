package com.dalsaria.abaker.database.model;

/**
 * A magazine (newspaper) as stored in favourites. The id is the numeric newspaper id as text, and
 * type "news" marks a news feed opened from newsUrl.
 */
public class MagazineLabel {

    private String magazineId;
    private String title;
    private String coverUrl;
    private String type;
    private String newsUrl;

    public MagazineLabel() {
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
