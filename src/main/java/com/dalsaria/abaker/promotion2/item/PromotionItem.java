/*
 * An item stored and stamped by the promotion code: an id, a spot name, and boxed expiration and
 * last-confirm times that may be null.
 */
package com.dalsaria.abaker.promotion2.item;

public interface PromotionItem {

    Long getExpirationTime();
    void setExpirationTime(Long expirationTime);

    Long getLastConfirmTime();
    void setLastConfirmTime(Long lastConfirmTime);

    String getItemId();
    void setItemId(String itemId);

    String getSpotName();
    void setSpotName(String spotName);

}
