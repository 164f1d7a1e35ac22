/*
 * Adapts either a Magazine or a stored MagazineLabel into one shape for the carousel and cover
 * adapters. Five values are copied once at construction. Equality and hashing use only id,
 * coverUrl and title, so two models that differ only in type or newsUrl count as equal.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.publication.CoverAdapterModel;
import com.dalsaria.abaker.views.carousel.CarouselModel;

import java.util.Objects;

public class MagazineCoverModel implements CarouselModel, CoverAdapterModel {

    private String id;
    private String title;
    private String coverUrl;
    private String type;
    private String newsUrl;

    /**
     * The magazine id is turned into text with String.valueOf, so both constructors yield a String
     * id.
     */
    public MagazineCoverModel(Magazine magazine) {
        id = String.valueOf(magazine.getMagazineId());
        title = magazine.getMagazineName();
        coverUrl = magazine.getCoverUrl();
        type = magazine.getType();
        newsUrl = magazine.getNewsUrl();
    }

    public MagazineCoverModel(MagazineLabel magazineLabel) {
        id = magazineLabel.getMagazineId();
        title = magazineLabel.getTitle();
        coverUrl = magazineLabel.getCoverUrl();
        type = magazineLabel.getType();
        newsUrl = magazineLabel.getNewsUrl();
    }

    @Override
    public String getItemId() {
        return id;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String getNewsUrl() {
        return newsUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * These covers carry no promotion expiry, so the value is always null.
     */
    @Override
    public Long getPromotionExpirationTimestamp() {
        return null;
    }

    public String getType() {
        return type;
    }

    /**
     * type takes no part in equals or hashCode, so changing it leaves a model's place in a hash
     * set unchanged.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Always null here; callers must handle a missing position name.
     */
    @Override
    public String getPosName() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses as equal when the three compared fields match.
        if (!(o instanceof MagazineCoverModel)) return false;
        MagazineCoverModel that = (MagazineCoverModel) o;
        return Objects.equals(id, that.id) && Objects.equals(coverUrl, that.coverUrl) && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal models always share a hash.
        return Objects.hash(id, coverUrl, title);
    }
}
