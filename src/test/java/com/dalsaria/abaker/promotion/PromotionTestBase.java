package com.dalsaria.abaker.promotion;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.main.MainActivitySession;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.multishelf.MultiShelfResponse;
import com.dalsaria.abaker.promotion2.item.DeleteJobService;
import com.dalsaria.abaker.utils.ApiHelper;
import com.kontakt.sdk.android.ble.manager.BeaconHost;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import host.AppHost;
import okhttp3.Request;

/**
 * A device that meets the app's scanning prerequisites (location permission, Bluetooth LE on,
 * location on), supplied through Robolectric's shadows, and not logged in. The promotion, the
 * beacons seen, the session and the event bus subscriptions are process-wide; a new process would
 * start without them, so they are forgotten around each test.
 */
public abstract class PromotionTestBase extends AppTestBase {

    /** The beacon of the server's spot 12 ("Central Station Lounge", newspaper 7). */
    protected static final String SPOT_UUID = "20fb2159-c3a2-437d-9203-f3bf45848f6e";
    protected static final String SPOT_TITLE = "Free reading at the station";
    protected static final String SPOT_TOS = "Promotional issues stay on your device for 2 hours after you leave the lounge.";
    private static final Network WIFI_NETWORK = ShadowNetwork.newInstance(1);

    @Before
    public void deviceMeetsScanningPrerequisites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setBluetooth(true);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected static void setBluetooth(boolean on) {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    protected static IBeaconDevice beacon(String uuid, int major, int minor) {
        return BeaconHost.beacon(uuid, major, minor, "D0:00:00:00:00:0" + minor, 1.5, -59, 90);
    }

    /** The spot's beacon is seen; the user accepts its notice and ToS; the promotion shelf loads. */
    protected static MainActivity enterBeaconPromotion(MainActivity main, IBeaconDevice spot) {
        BeaconHost.discovered(spot);
        accept(dialogWith(SPOT_TITLE));
        accept(dialogWith(SPOT_TOS));
        AppHost.waitUntil("the promotion shelf", () -> promotionFlag(main, 7) == Boolean.TRUE);
        return main;
    }

    /** The device joins (or, with nulls, leaves) a Wi-Fi network and the system reports it. */
    protected static void wifi(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            Shadows.shadowOf(info).setSSID(ssid);
            Shadows.shadowOf(info).setBSSID(bssid);
        }
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            if (ssid != null) callback.onAvailable(WIFI_NETWORK);
            else callback.onLost(WIFI_NETWORK);
        }
    }

    protected static AlertDialog dialogWith(String text) {
        AppHost.waitUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The promotion flag of a newspaper on the main screen's shelf (null before one loads). */
    protected static Boolean promotionFlag(MainActivity main, int newspaperId) {
        MultiShelfResponse shelf = ViewModelProviders.of(main).get(MainActivitySession.class).getMainMultiShelf();
        for (Shelf s : shelf == null || shelf.getMultiShelf() == null ? new ArrayList<Shelf>() : shelf.getMultiShelf().getShelfs()) {
            for (Magazine m : s.getMagazines()) {
                if (m.getMagazineId() == newspaperId) return m.getPromotion();
            }
        }
        return null;
    }

    /** The headers the app adds to its API requests now. */
    protected static Request apiHeaders() {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1/");
        ApiHelper.headerBuilder(request, RuntimeEnvironment.getApplication());
        return request.build();
    }

    /** The last intent the app started DeleteJobService with (Robolectric does not run it). */
    protected static Intent deleteJobServiceStart() {
        Intent found = null;
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DeleteJobService.class.getName())) {
                found = intent;
            }
        }
        return found;
    }
}
