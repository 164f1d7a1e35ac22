/*
 * Checks the drawer's promotion ToS action. Outside a promotion it opens no dialog. After a beacon
 * promotion is entered, it shows the spot's terms, and accepting them sends one more confirmation
 * to the test server while the app stays in promotion 12.
 */
package com.dalsaria.abaker.main;

import android.support.design.widget.NavigationView;

import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 27: the drawer's "promotion ToS" item shows the current promotion's terms again. */
public class PromotionTosJobTest extends PromotionTestBase {

    @Test
    public void job27_drawerShowsTheLastToSAgainAndNothingOutsideAPromotion() {
        MainActivity main = startApp();
        NavigationView drawer = main.findViewById(R.id.main_navigation_view);
        // performIdentifierAction runs the menu item's action as a tap on it would, without
        // opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.navigation_promotion_tos, 0);
        AppHost.idle(100);
        assertNull(ShadowDialog.getLatestDialog());

        enterBeaconPromotion(main, beacon(SPOT_UUID, 1, 1));
        // Counting confirmations before the tap lets the wait below notice a new one, whatever
        // entering the promotion already sent.
        int confirmations = AppHost.server().tosConfirmations().size();
        drawer.getMenu().performIdentifierAction(R.id.navigation_promotion_tos, 0);
        accept(dialogWith(SPOT_TOS));
        AppHost.waitUntil("the ToS confirmation", () -> AppHost.server().tosConfirmations().size() > confirmations);
        assertTrue(Promotion.STATE.isAppInPromotionState());
        assertEquals(12, Promotion.STATE.getCurrentPromotionId());
    }
}
