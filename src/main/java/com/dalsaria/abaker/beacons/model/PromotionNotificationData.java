package com.dalsaria.abaker.beacons.model;

/**
 * Plain holder of the title and text of the promotion notification dialog. Both are null until
 * set.
 */
public class PromotionNotificationData {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
