/*
 * Checks identityPromotionAction, which maps a promotion id from an entry reply and the priority
 * of its source to a new, active or no promotion. With nothing registered, ids 0 and -2 mean no
 * promotion, and any other id starts one. Once a promotion is registered, the same id keeps it,
 * and another id at equal or higher priority replaces it. A Wi-Fi reply during a beacon promotion
 * yields the active one, not a new one. Promotion.STATE is process-wide, so the test clears it
 * before use and after each test.
 */
package com.dalsaria.abaker.promotion;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.model.PromotionContactResponse;
import com.dalsaria.abaker.wifi.model.WiFiInformation;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.util.UUID;

import static com.dalsaria.abaker.promotion.PromotionHelper.PromotionAction.ACTIVE_PROMOTION;
import static com.dalsaria.abaker.promotion.PromotionHelper.PromotionAction.NEW_PROMOTION;
import static com.dalsaria.abaker.promotion.PromotionHelper.PromotionAction.NON_PROMOTION;
import static com.dalsaria.abaker.promotion.PromotionHelper.identityPromotionAction;
import static org.junit.Assert.assertEquals;

/** The decision every entry reply goes through: start a new promotion, keep the active one, or none. */
public class PromotionHelperTest extends AppTestBase {

    /**
     * Beacons outrank Wi-Fi: id 12 at beacon priority replaces Wi-Fi promotion 14, but id 14 at
     * Wi-Fi priority does not replace beacon promotion 12.
     */
    private static final int BEACONS = PromotionType.BEACONS.priority;
    private static final int WIFI = PromotionType.WIFI.priority;

    @After
    public void endPromotionOfProcess() {
        Promotion.STATE.unregisterPromotion();
    }

    @Test
    public void anotherIdAtEqualPriorityOrAHigherPriorityStartsANewPromotion() {
        Promotion.STATE.unregisterPromotion();
        // Ids 0 and -2 never start a promotion, whatever the priority.
        assertEquals(NON_PROMOTION, identityPromotionAction(0, BEACONS));
        assertEquals(NON_PROMOTION, identityPromotionAction(-2, WIFI));
        assertEquals(NEW_PROMOTION, identityPromotionAction(14, WIFI));

        Promotion.STATE.registerPromotion(new WiFiInformation("KioskCafe", "aa:bb:cc:dd:ee:ff"), reply(14));
        assertEquals(ACTIVE_PROMOTION, identityPromotionAction(14, WIFI));
        assertEquals(NEW_PROMOTION, identityPromotionAction(15, WIFI));
        // Another id from a higher-priority source starts a new promotion over the active Wi-Fi
        // one.
        assertEquals(NEW_PROMOTION, identityPromotionAction(12, BEACONS));
        assertEquals(NON_PROMOTION, identityPromotionAction(0, WIFI));

        Promotion.STATE.registerPromotion(new BeaconInformation(1, 1,
                UUID.fromString("20fb2159-c3a2-437d-9203-f3bf45848f6e"), "D0:00:00:00:00:01", "D0:00:00:00:00:01"), reply(12));
        assertEquals(ACTIVE_PROMOTION, identityPromotionAction(12, BEACONS));
        assertEquals(NEW_PROMOTION, identityPromotionAction(13, BEACONS));
        // A lower-priority source reports the beacon promotion as still active rather than
        // replacing it.
        assertEquals(ACTIVE_PROMOTION, identityPromotionAction(14, WIFI));
    }

    /**
     * Parses a minimal reply with Gson: the given id, a 2-hour expiration and newspaper 7.
     */
    private static PromotionContactResponse reply(int id) {
        return new Gson().fromJson("{\"idPromotion\":" + id + ",\"title\":\"t\",\"tos\":\"<p>tos</p>\","
                + "\"expirationTime\":2,\"newspapersInPromotion\":[7]}", PromotionContactResponse.class);
    }
}
