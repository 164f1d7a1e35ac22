package com.dalsaria.abaker.beacons.model;

/**
 * Plain holder of the promotion's terms of service as HTML. Null until set.
 */
public class PromotionTosData {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
