/*
 * Read-only response for a promotion: terms, title, text, id, spot name, expiration time and the
 * ids of the newspapers it covers. There are no setters and only the implicit constructor, so the
 * fields are filled by reflection-based deserialization.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;

public class PromotionContactResponse {

    private String tos;
    private String title;
    private String text;
    private Integer idPromotion;
    private String spotName;
    /**
     * As a primitive int, this stays 0 when absent, while idPromotion, a boxed Integer, stays
     * null.
     */
    private int expirationTime;
    /**
     * May be null when the response omits the list.
     */
    private ArrayList<Integer> newspapersInPromotion;

    public String getTos() {
        return tos;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Integer getIdPromotion() {
        return idPromotion;
    }

    public String getSpotName() {
        return spotName;
    }


    public int getExpirationTime() {
        return expirationTime;
    }

    public ArrayList<Integer> getNewspapersInPromotion() {
        return newspapersInPromotion;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes. Null values print as the text null, and the
        // list prints via ArrayList.toString.
        return "PromotionContactResponse{" +
                "tos='" + tos + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", idPromotion=" + idPromotion +
                ", spotName='" + spotName + '\'' +
                ", expirationTime=" + expirationTime +
                ", newspapersInPromotion=" + newspapersInPromotion +
                '}';
    }
}
