/*
 * Holds the single app-wide record of the current promotion as an enum singleton, with every
 * method synchronized on STATE. registerPromotion copies a contact response into details,
 * notification and terms data and sets the show and confirm flags, and unregisterPromotion
 * restores the defaults. Callers then clear flags as the UI shows the notification and the terms.
 * The app counts as in a promotion only when the id is above zero, a trigger is stored and the
 * terms are confirmed.
 */
package com.dalsaria.abaker.promotion;

import android.support.annotation.NonNull;

import com.dalsaria.abaker.beacons.model.PromotionDetailsData;
import com.dalsaria.abaker.beacons.model.PromotionNotificationData;
import com.dalsaria.abaker.beacons.model.PromotionTosData;
import com.dalsaria.abaker.model.PromotionContactResponse;

public enum Promotion {

    STATE;

    public static final String         TAG                               = "Promotion";

    /**
     * Sentinel meaning no promotion. Any id of zero or below fails both hasAppPromotionConnection
     * and isAppInPromotionState.
     */
    public static final int            UNKNOWN_PROMOTION_ID              = -2;

    private final String               PROMOTION_DATA_ERROR              = "promotion data are null";

    private final String               PROMOTION_ID_ERROR                = "unrecognized promotion id";

    private PromotionTriggerInformation     currentPromotionTriggerInformation;

    private PromotionDetailsData       promotionDetailsData;

    private PromotionNotificationData  promotionNotificationData;

    private PromotionTosData           promotionTosData;

    /**
     * These defaults are the same values unregisterPromotion restores.
     */
    private boolean                    showNotification                  = true;

    private boolean                    showTos                           = true;

    private boolean                    confirmedTos                      = false;

    private int                        currentPromotionId                = UNKNOWN_PROMOTION_ID;

    public synchronized void registerPromotion(PromotionTriggerInformation promotionTriggerInformation,
                                                           @NonNull PromotionContactResponse promotionContactResponse) {

        // @NonNull is only a lint hint, so a null can still arrive here; it is rejected before any
        // field changes.
        if (promotionContactResponse == null) {
            throw new RuntimeException(PROMOTION_DATA_ERROR);
        }
        // The id is assigned to an int field below, so a null would fail on unboxing; rejecting it
        // here keeps every field unchanged.
        if (promotionContactResponse.getIdPromotion() == null) {
            throw new RuntimeException(PROMOTION_ID_ERROR);
        }

        // The trigger is stored even when null. In that case getPromotionPriority returns
        // UNKNOWN_PRIORITY and both state checks stay false.
        currentPromotionTriggerInformation = promotionTriggerInformation;
        currentPromotionId = promotionContactResponse.getIdPromotion();

        promotionDetailsData = new PromotionDetailsData();
        promotionDetailsData.setExpirationTime(promotionContactResponse.getExpirationTime());
        promotionDetailsData.setSpotName(promotionContactResponse.getSpotName());
        promotionDetailsData.setNewspapersInPromotion(promotionContactResponse.getNewspapersInPromotion());

        // A missing or empty title suppresses the notification, but the notification data is still
        // built with that title and text.
        if (promotionContactResponse.getTitle() == null || promotionContactResponse.getTitle().isEmpty()) {
            showNotification = false;
        } else {
            showNotification = true;
        }

        promotionNotificationData = new PromotionNotificationData();
        promotionNotificationData.setText(promotionContactResponse.getText());
        promotionNotificationData.setTitle(promotionContactResponse.getTitle());

        // With no terms text, the terms count as already confirmed and are never shown, so
        // isAppInPromotionState can be true right after registering. Otherwise confirmToS must be
        // called first.
        if (promotionContactResponse.getTos() == null || promotionContactResponse.getTos().isEmpty()) {
            confirmedTos = true;
            showTos = false;
        } else {
            confirmedTos = false;
            showTos = true;
        }

        promotionTosData = new PromotionTosData();
        promotionTosData.setText(promotionContactResponse.getTos());

    }

    public synchronized void unregisterPromotion() {
        showNotification = true;
        showTos = true;
        confirmedTos = false;
        currentPromotionId = UNKNOWN_PROMOTION_ID;
        currentPromotionTriggerInformation = null;
        promotionDetailsData = null;
        promotionNotificationData = null;
        promotionTosData = null;
    }

    public synchronized int getCurrentPromotionId() {
        return currentPromotionId;
    }

    /**
     * Maps the trigger type to its priority: WIFI gives 4, BEACONS gives 6, any other type gives
     * DEFAULT_PRIORITY 5, and no trigger gives UNKNOWN_PRIORITY -1, which is below every type.
     */
    public synchronized int getPromotionPriority() {
        if (currentPromotionTriggerInformation != null) {
            switch (currentPromotionTriggerInformation.getPromotionType()) {
                case WIFI:
                    return PromotionType.WIFI.priority;
                case BEACONS:
                    return PromotionType.BEACONS.priority;
                default:
                    return PromotionType.DEFAULT_PRIORITY;
            }
        } else {
            return PromotionType.UNKNOWN_PRIORITY;
        }
    }

    public synchronized PromotionTriggerInformation getPromotionTriggerInformation() {
        return currentPromotionTriggerInformation;
    }

    public synchronized PromotionDetailsData getPromotionDetails() {
        return promotionDetailsData;
    }

    public synchronized PromotionNotificationData getPromotionNotification() {
        return promotionNotificationData;
    }

    public synchronized PromotionTosData getPromotionTos() {
        return promotionTosData;
    }

    /**
     * Example: id 7 with a trigger but unconfirmed terms returns false here, while
     * hasAppPromotionConnection returns true.
     */
    public synchronized boolean isAppInPromotionState() {
        return currentPromotionId > 0 && currentPromotionTriggerInformation != null && confirmedTos;
    }

    public synchronized boolean hasAppPromotionConnection() {
        return currentPromotionId > 0 && currentPromotionTriggerInformation != null;
    }

    /**
     * After this, shouldShowNotification returns false until the next registerPromotion with a
     * title or the next unregisterPromotion.
     */
    public synchronized void showingNotification() {
        showNotification = false;
    }

    public synchronized boolean shouldShowNotification() {
        return showNotification;
    }

    public synchronized void showingTos() {
        showTos = false;
    }

    public synchronized boolean shouldShowTos() {
        return showTos;
    }

    public synchronized void confirmToS() {
        confirmedTos = true;
    }

    public synchronized boolean isTosConfirmed() {
        return confirmedTos;
    }

}
