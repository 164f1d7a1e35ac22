/*
 * Room entity for the publication table, which PublicationDao reads alone or joined with status. A
 * row holds an edition's display text, cover images, download URLs, product identifiers, a
 * promotion flag and sizes. Room maps each column through the getters and setters. Apart from the
 * key, every field may be left unset: strings and the Boolean as null, and ints as 0.
 */
package com.dalsaria.abaker.persistence.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One edition as stored for history, favourites and downloads. The edition name is the key and
 * is kept in the publicationId column.
 */
@Entity(tableName = "publication")
public class PublicationEntity {

    /**
     * Because the column is named publicationId while the field is name, SQL (including the joins
     * on publicationId = itemId) uses publicationId, and Java uses getName and setName.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "publicationId")
    private String name;
    private String title;
    private String info;
    private String description;
    /**
     * Kept as a String, so any SQL ordering on this column is text order, not date order.
     */
    private String date;
    private String cover;
    private String bigCover;
    private String url;
    private String urlPdf;
    private String urlTrial;
    /**
     * A primitive, so the column cannot be null and an unset value is stored as 0.
     */
    private int editionType;
    private String googleProductId;
    /**
     * A separate column from googleProductId, so one edition can carry both identifiers at once.
     */
    private String googleProductIdForPromotion;
    /**
     * Boolean rather than boolean, so the column can be null as well as true or false; code that
     * unboxes getPromotion must handle null first.
     */
    private Boolean promotion;
    /**
     * A primitive int, stored as 0 when unset and limited to Integer.MAX_VALUE, as is pdfSize.
     */
    private int packageSize;
    private int pdfSize;

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBigCover() {
        return bigCover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPdf() {
        return urlPdf;
    }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    public String getUrlTrial() {
        return urlTrial;
    }

    public void setUrlTrial(String urlTrial) {
        this.urlTrial = urlTrial;
    }

    public int getEditionType() {
        return editionType;
    }

    public void setEditionType(int editionType) {
        this.editionType = editionType;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public String getGoogleProductIdForPromotion() {
        return googleProductIdForPromotion;
    }

    public void setGoogleProductIdForPromotion(String googleProductIdForPromotion) {
        this.googleProductIdForPromotion = googleProductIdForPromotion;
    }

    public Boolean getPromotion() {
        return promotion;
    }

    public void setPromotion(Boolean promotion) {
        this.promotion = promotion;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(int packageSize) {
        this.packageSize = packageSize;
    }

    public int getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(int pdfSize) {
        this.pdfSize = pdfSize;
    }
}
