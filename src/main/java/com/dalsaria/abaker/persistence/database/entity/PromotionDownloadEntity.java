/*
 * Room entity for the promotionDownload table that is also a PromotionItem, so promotion code can
 * handle it through the interface while Room persists its fields. The interface accessors share
 * fields with the entity's own: getItemId and setItemId act on publicationId, and
 * getLastConfirmTime and setLastConfirmTime act on timestamp. Writing through either name
 * therefore changes the same column.
 */
package com.dalsaria.abaker.persistence.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.promotion2.item.PromotionItem;

/**
 * A publication downloaded during a promotion. The item id of PromotionItem is the publication id
 * (the edition name) and the last confirm time is the timestamp column; expirationTime is in
 * hours after that time.
 */
@Entity(tableName = "promotionDownload")
public class PromotionDownloadEntity implements PromotionItem {

    /**
     * The field is named publicationId in Java but stored in the column promotionId, so SQL has to
     * use promotionId.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "promotionId")
    private String publicationId;
    private String magazineId;
    /**
     * Long rather than long, so the column may hold null when no time has been set; unboxing a
     * null value throws.
     */
    private Long timestamp;
    private String spotName;
    private Long expirationTime;

    /**
     * Room builds rows through this empty constructor and then fills them with the setters.
     */
    public PromotionDownloadEntity() {
    }

    @NonNull
    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(@NonNull String publicationId) {
        this.publicationId = publicationId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getSpotName() {
        return spotName;
    }

    @Override
    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

    @Override
    public Long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Override
    public Long getLastConfirmTime() {
        return timestamp;
    }

    @Override
    public void setLastConfirmTime(Long lastConfirmTime) {
        this.timestamp = lastConfirmTime;
    }

    @Override
    public String getItemId() {
        return publicationId;
    }

    @Override
    public void setItemId(String itemId) {
        // Writes the primary key field itself, so after this call the entity maps to the row keyed
        // by itemId.
        this.publicationId = itemId;
    }
}
