/*
 * Starts the app with Bluetooth off and enters a Wi-Fi promotion, then dismisses its terms dialog.
 * It also denies fine location and disables GPS before opening the alert screen from the options
 * menu. Every row must start unmet, and tapping a row shows which system screen or dialog it
 * opens. After every condition is restored, a pause and resume must turn every row met.
 */
package com.dalsaria.abaker.alert;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: the alert screen's rows for ToS, Bluetooth, location and the location permission. */
public class AlertJobTest extends PromotionTestBase {

    /**
     * This text identifies the terms dialog both when it is dismissed and when the ToS row reopens
     * it.
     */
    private static final String CAFE_TOS = "Promotional issues stay on your device for 2 hours after you leave the cafe.";
    private static final int[] ROWS = {R.id.alertTosButton, R.id.alertBluetoothButton,
            R.id.alertLocalizationButton, R.id.alertPermissionsButton};

    @Test
    public void job26_unmetRowsOpenTheToSDialogOrTheSystemScreensAndTurnMetOnceSettled() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        setBluetooth(false);
        MainActivity main = startApp();
        // A Wi-Fi promotion whose ToS the user dismissed (Wi-Fi needs no Bluetooth).
        wifi("KioskCafe", "aa:bb:cc:dd:ee:ff");
        accept(dialogWith("Kiosk Cafe reading corner"));
        // Cancelling instead of accepting leaves the ToS row unmet.
        dialogWith(CAFE_TOS).cancel();
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // The options menu may not exist yet, or the alert item may still be hidden, so the test
        // waits for both.
        AppHost.waitUntil("the alert item", () -> Shadows.shadowOf(main).getOptionsMenu() != null
                && Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.alert_item).isVisible());
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.alert_item, 0);
        AlertActivity alert = (AlertActivity) AppHost.follow(main);
        for (int row : ROWS) assertFalse(met(alert, row));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, click(alert, R.id.alertBluetoothButton).getAction());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(alert, R.id.alertLocalizationButton).getAction());
        Intent details = click(alert, R.id.alertPermissionsButton);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        // Tapping the ToS row starts no activity. It reopens the terms dialog, and accepting that
        // dialog puts the app into promotion state.
        click(alert, R.id.alertTosButton);
        accept(dialogWith(CAFE_TOS));
        assertTrue(Promotion.STATE.isAppInPromotionState());

        setBluetooth(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These are the lifecycle steps an activity goes through when the user returns from a
        // system settings screen.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(alert);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(alert);
        for (int row : ROWS) assertTrue(met(alert, row));
    }

    /** A met row shows the blue icon and takes no taps; an unmet one is grey and tappable. */
    private static boolean met(Activity alert, int row) {
        boolean clickable = alert.findViewById(row).findViewById(R.id.alertButtonArea).isClickable();
        int color = ((TextView) alert.findViewById(row).findViewById(R.id.alertButtonIco)).getCurrentTextColor();
        // Cross-checks the two signals, so a row whose clickability and icon colour disagree fails
        // here.
        assertEquals(clickable, color != ContextCompat.getColor(alert, com.facebook.R.color.com_facebook_blue));
        return !clickable;
    }

    private static Intent click(Activity alert, int row) {
        alert.findViewById(row).findViewById(R.id.alertButtonArea).performClick();
        // getNextStartedActivity consumes the intent, so each tap's intent is read once. A tap
        // that starts nothing gives null.
        return Shadows.shadowOf(alert).getNextStartedActivity();
    }
}
