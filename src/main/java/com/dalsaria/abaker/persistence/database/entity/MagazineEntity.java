/*
 * Room entity for one row of the magazine table. The non-null magazineId is the primary key and is
 * not generated, so it must be set before the row is inserted. Title, cover URL, news URL and
 * typeNews are nullable strings stored as given.
 */
package com.dalsaria.abaker.persistence.database.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One row of the magazine table. typeNews holds the label's type ("news" for a news feed).
 */
@Entity(tableName = "magazine")
public class MagazineEntity {

    /**
     * Room stores this as a TEXT primary key, so two entities with the same magazineId map to the
     * same row.
     */
    @PrimaryKey
    @NonNull
    private String magazineId;
    private String title;
    private String coverUrl;
    private String newsUrl;
    private String typeNews;

    @NonNull
    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(@NonNull String magazineId) {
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

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getTypeNews() {
        return typeNews;
    }

    public void setTypeNews(String typeNews) {
        this.typeNews = typeNews;
    }
}
