/*
 * Wraps one Metadata with two change flags. MainActivitySession sets both flags before each post,
 * and observers read them through the two getters.
 */
package com.dalsaria.abaker.main;

public class MainSessionData {
    private Metadata metadata;

    public MainSessionData() {
        metadata = new Metadata();
    }

    public Metadata metadata() {
        return metadata;
    }

    public class Metadata {
        boolean isLoginChanged;
        boolean isPromotionChanged;

        public boolean isLoginStateChanged() {
            return isLoginChanged;
        }

        public boolean isPromotionStateChanged() {
            return isPromotionChanged;
        }
    }

}
