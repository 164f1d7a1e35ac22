/*
 * Lists the content restrictions the app knows. Each one carries the preference key for a guest
 * grant, the key for a logged-in session grant and the string resource of its dialog message, and
 * ADULT is the only constant.
 */
package com.dalsaria.abaker.restriction;

import java.util.LinkedList;
import java.util.List;

import pl.telleria.multikiosk.R;

public enum Restriction {

    ADULT("adult_guest_restriction", "adult_session_restriction", R.string.restriction_adult_message);

    private String guestPrefKey;
    private String sessionPrefKey;
    private int restrictionMessageId;

    Restriction(String guestPrefKey, String sessionPrefKey, int restrictionMessageId) {
        this.guestPrefKey = guestPrefKey;
        this.sessionPrefKey = sessionPrefKey;
        this.restrictionMessageId = restrictionMessageId;
    }

    public String getGuestPrefKey() {
        return guestPrefKey;
    }

    public String getSessionPrefKey() {
        return sessionPrefKey;
    }

    public int getRestrictionMessageId() {
        return restrictionMessageId;
    }

    @Override
    public String toString() {
        switch (this) {
            case ADULT:
                return "ADULT";
            default:
                return "NULL";
        }
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public static List<Restriction> getRestrictionList() {
        List<Restriction> list = new LinkedList<>();
        list.add(ADULT);
        return list;
    }
}
