/*
 * Data a cover row binds: cover URL, title, POS name, an optional promotion expiry timestamp and
 * the item id.
 */
package com.dalsaria.abaker.publication;

public interface CoverAdapterModel {
    String getCoverUrl();
    Long getPromotionExpirationTimestamp();
    String getPosName();
    String getTitle();
    String getItemId();
}
