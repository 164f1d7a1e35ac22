/*
 * Mutable holder for a promotion's spot name, expiration time and list of newspaper integers, with
 * plain getters and setters and no validation.
 */
package com.dalsaria.abaker.beacons.model;

import java.util.ArrayList;

public class PromotionDetailsData {
    private String spotName;
    private int expirationTime;
    private ArrayList<Integer> newspapersInPromotion;

    public String getSpotName() {
        return spotName;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes alter this object;
     * it is null until set.
     */
    public ArrayList<Integer> getNewspapersInPromotion() {
        return newspapersInPromotion;
    }

    public void setNewspapersInPromotion(ArrayList<Integer> newspapersInPromotion) {
        this.newspapersInPromotion = newspapersInPromotion;
    }
}
