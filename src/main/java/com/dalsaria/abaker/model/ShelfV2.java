/*
 * Holds one shelf through plain getters and setters. Its data is an id, a timestamp, a list of
 * edition models, two domains, an adult flag, a promotion id and whether a user was logged in.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;

public class ShelfV2 {

    private Long id;
    private Long timestamp;
    /**
     * Null until set. getEditionList returns this same list, so callers that modify it change the
     * shelf's contents.
     */
    private ArrayList<PublicationShelfModel> editionList;
    private String sharingDomain;
    private String domain;
    private Boolean adult;
    /**
     * promotionId and wasUserLoggedIn are primitives defaulting to 0 and false, while id,
     * timestamp and adult can be null.
     */
    private int promotionId;

    private boolean wasUserLoggedIn;

    public Long getId() {
        return id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public ArrayList<PublicationShelfModel> getEditionList() {
        return editionList;
    }

    public String getSharingDomain() {
        return sharingDomain;
    }

    public String getDomain() {
        return domain;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEditionList(ArrayList<PublicationShelfModel> editionList) {
        this.editionList = editionList;
    }

    public void setSharingDomain(String sharingDomain) {
        this.sharingDomain = sharingDomain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Boolean getAdult() {
        return adult;
    }

    public void setAdult(Boolean adult) {
        this.adult = adult;
    }

    public boolean isWasUserLoggedIn() {
        return wasUserLoggedIn;
    }

    public void setWasUserLoggedIn(boolean wasUserLoggedIn) {
        this.wasUserLoggedIn = wasUserLoggedIn;
    }
}
