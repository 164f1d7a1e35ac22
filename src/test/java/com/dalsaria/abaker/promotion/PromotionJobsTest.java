/*
 * Exercises the beacon (job 22) and Wi-Fi (job 23) promotions from app start. Each check goes
 * through the fake server's ToS log, the headers the app adds to API calls, the shelf's promotion
 * flags and Robolectric's record of started and stopped services. Three smaller tests then check
 * separate pieces. PromotionFeatures must report a prerequisite change despite a pause cutting one
 * short. ForegroundServices must enter the foreground, and PromotionTaskService must run again
 * after a failed run. NetworkHelper must report the network left after one is lost.
 */
package com.dalsaria.abaker.promotion;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.promotion2.ForegroundServices;
import com.dalsaria.abaker.promotion2.PromotionTaskService;
import com.dalsaria.abaker.promotion2.hardware.PromotionFeatures;
import com.dalsaria.abaker.promotion2.item.DeleteJobService;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.NetworkHelper;
import com.kontakt.sdk.android.ble.manager.BeaconHost;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 22 (beacon promotion) and 23 (Wi-Fi promotion), from the app's start. */
public class PromotionJobsTest extends PromotionTestBase {

    @Test
    public void job22_beaconSeenStartsThePromotionAndItsLossEndsItAfterTheGracePeriod() {
        Application app = RuntimeEnvironment.getApplication();
        IBeaconDevice spot = beacon(SPOT_UUID, 1, 1);
        MainActivity main = enterBeaconPromotion(startApp(), spot);

        // The fake server records a ToS confirmation as source, device id and promotion id.
        assertTrue(AppHost.server().tosConfirmations().contains("beacon " + DeviceIdHolder.getDeviceId() + " 12"));
        Request headers = apiHeaders();
        // While the promotion is active, API calls carry the beacon's major, minor and, under
        // x-beaconMAC, the UUID string.
        assertEquals("1", headers.header("x-beaconMajor"));
        assertEquals("1", headers.header("x-beaconMinor"));
        assertEquals(SPOT_UUID, headers.header("x-beaconMAC"));
        // Entering the promotion starts DeleteJobService with ServiceStartAction.
        assertEquals("ServiceStartAction", deleteJobServiceStart().getAction());

        BeaconHost.lost(spot);
        AppHost.idle(100);
        // After ten minutes without the beacon, promotion 12 is still current.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(12, Promotion.STATE.getCurrentPromotionId());
        // One more minute ends it: the shelf drops newspaper 7's flag, the id becomes -2, and the
        // app stops DeleteJobService.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHost.waitUntil("the ordinary shelf", () -> promotionFlag(main, 7) == Boolean.FALSE);
        assertEquals(-2, Promotion.STATE.getCurrentPromotionId());
        Intent stopped = Shadows.shadowOf(app).getNextStoppedService();
        assertEquals(DeleteJobService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void job23_knownWifiStartsThePromotionAndLeavingItEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startApp();
        // "KioskCafe" with this BSSID is the server's known network, which starts promotion 14 for
        // newspaper 8.
        wifi("KioskCafe", "aa:bb:cc:dd:ee:ff");

        accept(dialogWith("Kiosk Cafe reading corner"));
        accept(dialogWith("Promotional issues stay on your device for 2 hours after you leave the cafe."));
        AppHost.waitUntil("the promotion shelf", () -> promotionFlag(main, 8) == Boolean.TRUE);
        assertTrue(AppHost.server().tosConfirmations().contains("wifi " + DeviceIdHolder.getDeviceId() + " 14"));
        assertEquals("KioskCafe", apiHeaders().header("x-wifiSSID"));
        assertEquals("aa:bb:cc:dd:ee:ff", apiHeaders().header("x-wifiMAC"));
        assertEquals("ServiceStartAction", deleteJobServiceStart().getAction());

        // Leaving Wi-Fi ends the promotion with no looper time advanced here, unlike the beacon
        // grace period.
        wifi(null, null);
        AppHost.waitUntil("the ordinary shelf", () -> promotionFlag(main, 8) == Boolean.FALSE);
        assertEquals(-2, Promotion.STATE.getCurrentPromotionId());
        assertEquals(DeleteJobService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void prerequisiteChangesAreReportedAfterAPauseThatCutAReportShort() {
        Application app = RuntimeEnvironment.getApplication();
        PromotionFeatures features = new PromotionFeatures();
        int[] changes = {0};
        features.setOnChangeListener(() -> changes[0]++);
        features.onResumeAction(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // idle() runs only tasks already due, without moving the clock, so the first report is
        // still pending when the pause comes.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        features.onPauseAction();

        features.onResumeAction(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Two seconds of looper time let the second session's report run; a count of 1 after two
        // broadcasts shows exactly one report got through.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, changes[0]);
        features.onPauseAction();
    }

    @Test
    public void promotionServicesRunInTheForegroundAndRestartAFailedTask() throws Exception {
        ServiceController<ForegroundServices> foreground = Robolectric.buildService(ForegroundServices.class,
                new Intent(ForegroundServices.FOREGROUND_ACTION)).create().startCommand(0, 1);
        // Starting ForegroundServices with FOREGROUND_ACTION posts its notification under
        // SERVICES_ID.
        assertEquals(ForegroundServices.SERVICES_ID, Shadows.shadowOf(foreground.get()).getLastForegroundNotificationId());
        foreground.destroy();

        // The latch needs two runs; the first run throws after counting down, so only a restarted
        // task can reach zero.
        CountDownLatch runs = new CountDownLatch(2);
        PromotionTaskService service = new PromotionTaskService() {
            @Override
            public void runTask() {
                runs.countDown();
                if (runs.getCount() == 1) throw new IllegalStateException("the first run fails");
            }

            @Override
            public long getTaskInterval() {
                return 10;
            }

            @Override
            public IBinder onBind(Intent intent) {
                return null;
            }
        };
        service.startTask();
        // Waits for the first run to fail before starting the task again.
        Thread.sleep(300);
        service.startTask();
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        service.stopTask();
    }

    /** With Wi-Fi and mobile data up, losing Wi-Fi reports the device connected on mobile data. */
    @Test
    public void aLostNetworkIsReportedWithTheNetworkThatRemains() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Callbacks registered before the helper are remembered, so the one the helper adds can be
        // found as the set difference.
        Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>(Shadows.shadowOf(manager).getNetworkCallbacks());
        NetworkHelper helper = new NetworkHelper(RuntimeEnvironment.getApplication(), false);
        helper.registerNetworkMonitor();
        ConnectivityManager.NetworkCallback device = Shadows.shadowOf(manager).getNetworkCallbacks().stream()
                .filter(callback -> !callbacks.contains(callback)).findFirst().get();
        List<Network> connected = new ArrayList<>();
        NetworkHelper.NetworkCallback listener = new NetworkHelper.NetworkCallback() {
            @Override
            public void onConnected(Network network, NetworkInfo networkInfo) {
                connected.add(network);
            }

            @Override
            public void onUnavailable(Network network, NetworkInfo networkInfo) { }
        };
        NetworkHelper.getNetworkMonitor().addNetworkMonitor(listener);
        try {
            Network wifi = ShadowNetwork.newInstance(101);
            Network mobile = ShadowNetwork.newInstance(102);
            device.onAvailable(wifi);
            device.onAvailable(mobile);
            // Each step is followed by over a second of idling so the monitor's report for it
            // arrives before the next change.
            AppHost.idle(1100);
            device.onLost(wifi);
            AppHost.idle(1100);
            // Both reports name mobile: first as the newest available network, then as the one
            // that remains after Wi-Fi is lost.
            assertEquals(Arrays.asList(mobile, mobile), connected);
        } finally {
            // The monitor is obtained statically, so the listener and the network callback are
            // removed even when the assertion fails.
            NetworkHelper.getNetworkMonitor().removeNetworkMonitor(listener);
            helper.unregisterNetworkMonitor();
        }
    }
}
