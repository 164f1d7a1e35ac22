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
import com.kontakt.sdk.android.ble.manager.BeaconHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: the alert screen's four rows (ToS, Bluetooth, location, permission). */
public class AlertJobTest extends PromotionTestBase {

    @Test
    public void job26_bluetoothOffShowsTheAlertWhoseUnmetRowOpensBluetoothSettings() {
        setBluetooth(false);
        MainActivity main = startApp();
        AlertActivity alert = openAlerts(main);
        assertTrue(met(alert, R.id.alertTosButton));
        assertFalse(met(alert, R.id.alertBluetoothButton));
        assertTrue(met(alert, R.id.alertLocalizationButton));
        assertTrue(met(alert, R.id.alertPermissionsButton));

        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, click(alert, R.id.alertBluetoothButton).getAction());
    }

    @Test
    public void unmetToSLocationAndPermissionRowsOpenTheirScreensAndTurnMetOnceSettled() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startApp();
        BeaconHost.discovered(beacon(SPOT_UUID, 1, 1));
        accept(dialogWith(SPOT_TITLE));
        dialogWith(SPOT_TOS).cancel();
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        System.out.println("XX before id " + Promotion.STATE.getCurrentPromotionId() + " trig " + Promotion.STATE.getPromotionTriggerInformation() + " tos " + Promotion.STATE.isTosConfirmed());
        AlertActivity alert = openAlerts(main);
        System.out.println("XX after id " + Promotion.STATE.getCurrentPromotionId() + " trig " + Promotion.STATE.getPromotionTriggerInformation() + " tos " + Promotion.STATE.isTosConfirmed());
        assertFalse(met(alert, R.id.alertTosButton));
        assertTrue(met(alert, R.id.alertBluetoothButton));
        assertFalse(met(alert, R.id.alertLocalizationButton));
        assertFalse(met(alert, R.id.alertPermissionsButton));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(alert, R.id.alertLocalizationButton).getAction());
        Intent details = click(alert, R.id.alertPermissionsButton);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        alert.findViewById(R.id.alertTosButton).findViewById(R.id.alertButtonArea).performClick();
        accept(dialogWith(SPOT_TOS));
        assertTrue(Promotion.STATE.isAppInPromotionState());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(alert);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(alert);
        assertTrue(met(alert, R.id.alertTosButton));
        assertTrue(met(alert, R.id.alertLocalizationButton));
        assertTrue(met(alert, R.id.alertPermissionsButton));
    }

    /** Taps the action bar's alert item, shown while some prerequisite is unmet. */
    private static AlertActivity openAlerts(MainActivity main) {
        AppHost.waitUntil("the alert item", () -> Shadows.shadowOf(main).getOptionsMenu() != null
                && Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.alert_item).isVisible());
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.alert_item, 0);
        return (AlertActivity) AppHost.follow(main);
    }

    /** A met row shows the blue icon and takes no taps; an unmet one is grey and tappable. */
    private static boolean met(Activity alert, int row) {
        boolean clickable = alert.findViewById(row).findViewById(R.id.alertButtonArea).isClickable();
        int color = ((TextView) alert.findViewById(row).findViewById(R.id.alertButtonIco)).getCurrentTextColor();
        assertEquals(clickable, color != ContextCompat.getColor(alert, com.facebook.R.color.com_facebook_blue));
        return !clickable;
    }

    private static Intent click(Activity alert, int row) {
        alert.findViewById(row).findViewById(R.id.alertButtonArea).performClick();
        return Shadows.shadowOf(alert).getNextStartedActivity();
    }
}
