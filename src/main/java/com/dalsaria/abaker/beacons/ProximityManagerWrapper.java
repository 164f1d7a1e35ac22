/*
 * Wraps a Kontakt.io ProximityManager so that it scans for iBeacons with two fixed proximity UUIDs
 * and turns their discover and lost events into debounced promotion calls on
 * BeaconsConnectionManager. create(), run from the constructor, builds the manager and sends
 * filtered events into the inner BeaconLifecycle, while startMonitoring, stopMonitoring and
 * disconnect drive scanning. Tracked beacons sit in a static list, newest first, and pending loss
 * timers sit in a static map keyed by UUID:major:minor, so every instance shares them. A scan stop
 * clears both and disconnects the promotion.
 */
package com.dalsaria.abaker.beacons;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.utils.Log;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleIBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProximityManagerWrapper implements ScanStatusListener {

    private final String TAG = "ProximityManagerWrapper";

    private Context context;
    private BeaconLifecycle beaconLifecycle;
    private BeaconsConnectionManager beaconsConnectionManager;

    private ProximityManager proximityManager;

    /**
     * Shared by all instances. Index 0 is the most recently added beacon, because
     * kontaktIoDiscover inserts at the front. Entries leave only when a loss timer fires or the
     * scan stops.
     */
    private static final List<IBeaconDevice> beaconsList = Collections.synchronizedList(new ArrayList<IBeaconDevice>());
    /**
     * Maps a key from getIBeaconId to the runnable that will finish that beacon's loss; a key
     * present here means the beacon is inside its grace period.
     */
    private static final Map<String, Runnable> reconnectingBeaconsMap = Collections.synchronizedMap(new HashMap<String, Runnable>());

    public ProximityManagerWrapper(Context context, BeaconsConnectionManager beaconsConnectionManager) {
        Log.d(context, TAG, "ProximityManagerWrapper");
        this.context = context;
        this.beaconsConnectionManager = beaconsConnectionManager;
        this.beaconLifecycle = new BeaconLifecycle();

        create();
    }

    /**
     * Returns the head of the list, which is the newest beacon still tracked, or null when nothing
     * is tracked.
     */
    synchronized IBeaconDevice getLastDiscoverBeacon() {
        if (beaconsList == null || beaconsList.isEmpty()) return null;
        else {
            return beaconsList.get(0);
        }
    }

    Context getProximityManagerWrapperContext() {
        return context;
    }

    /**
     * If the service is already bound, scanning starts at once; otherwise it binds first and
     * starts scanning in the ready callback. The callback checks the field again because destroy()
     * can clear it before the service becomes ready.
     */
    public void startMonitoring() {
        Log.d(context, TAG, "startMonitoring");
        if (proximityManager != null) {
            if (proximityManager.isConnected()) proximityManager.startScanning();
            else {
                proximityManager.connect(new OnServiceReadyListener() {
                    @Override
                    public void onServiceReady() {
                        if (proximityManager != null)
                            proximityManager.startScanning();
                        else
                            Log.d(context, TAG, "startMonitoring -> startScanning -> proximityManager is null");
                    }
                });
            }
        } else Log.d(context, TAG, "startMonitoring -> proximityManager is null");
    }

    public void stopMonitoring() {
        Log.d(context, TAG, "stopMonitoring");
        if (proximityManager != null)
            proximityManager.stopScanning();
        else
            Log.d(context, TAG, "stopMonitoring -> proximityManager is null");
    }

    /**
     * Unbinds the scanning service but keeps the manager object, so a later startMonitoring call
     * can connect it again.
     */
    public void disconnect() {
        Log.d(context, TAG, "disconnect");
        if (proximityManager != null)
            proximityManager.disconnect();
        else
            Log.d(context, TAG, "disconnect -> proximityManager is null");
    }

    public boolean isCreated() {
        return proximityManager != null;
    }

    /**
     * The constructor calls this, and calling it again replaces the manager and its listeners with
     * new ones. Only beacons that pass beaconFilters reach BeaconLifecycle, and scanning uses low
     * latency with minimal activity-check and force-scan settings.
     */
    public void create() {
        proximityManager = ProximityManagerFactory.create(context);
        proximityManager.setScanStatusListener(this);
        ForceScanConfiguration forceScanConfiguration = ForceScanConfiguration.MINIMAL;
        proximityManager.configuration().forceScanConfiguration(forceScanConfiguration);

        proximityManager.setIBeaconListener(new SimpleIBeaconListener() {
            @Override
            public void onIBeaconDiscovered(IBeaconDevice iBeacon, IBeaconRegion region) {
                if (beaconFilters(iBeacon))
                    beaconLifecycle.kontaktIoDiscover(iBeacon, region);
            }

            @Override
            public void onIBeaconLost(IBeaconDevice iBeacon, IBeaconRegion region) {
                if (beaconFilters(iBeacon))
                    beaconLifecycle.kontaktIoLost(iBeacon, region);
            }
        });
        proximityManager.configuration()
                .scanMode(ScanMode.LOW_LATENCY)
                .activityCheckConfiguration(ActivityCheckConfiguration.MINIMAL)
                .forceScanConfiguration(forceScanConfiguration);
    }

    /**
     * Only drops the reference. That makes isCreated false and turns later start, stop and
     * disconnect calls into log-only no-ops; it does not itself stop scanning or unbind.
     */
    public void destroy() {
        proximityManager = null;
    }

    /**
     * Accepts a beacon only when its proximity UUID equals one of two hard-coded values; major,
     * minor and address are not checked.
     */
    private boolean beaconFilters(IBeaconDevice iBeacon) {
        UUID uuid = iBeacon.getProximityUUID();
        return uuid.equals(UUID.fromString("20fb2159-c3a2-437d-9203-f3bf45848f6e")) || uuid.equals(UUID.fromString("20fb2159-c3a2-437d-9203-f3bf45848f6d"));
    }


    @Override
    public void onScanStart() {
        Log.d(context, TAG, "onScanStart");
    }

    @Override
    public void onScanStop() {
        Log.d(context, TAG, "onScanStop");
        // Any scan stop drops all tracked beacons and pending loss timers and disconnects the
        // promotion.
        beaconLifecycle.kontaktIoDisconnect();
    }

    @Override
    public void onScanError(ScanError e) {
        Log.d(context, TAG, "onScanError");
    }

    @Override
    public void onMonitoringCycleStart() {
        Log.d(context, TAG, "onMonitoringCycleStart");
    }

    @Override
    public void onMonitoringCycleStop() {
        Log.d(context, TAG, "onMonitoringCycleStop");
    }

    /**
     * Turns scanner events into promotion calls. A loss waits out a reconnection window before it
     * takes effect, and a burst of discoveries is collapsed so that only the newest beacon is
     * announced.
     */
    private class BeaconLifecycle {

        /**
         * 11 * 60 * 1000 = 660000 ms, an eleven-minute grace period before a lost beacon counts as
         * gone.
         */
        private static final long RECONNECTION_TIME = 11 * 60 * 1000;
        /**
         * Debounce delay of 1000 ms between the last new discovery and the discover call.
         */
        private static final long LOGGING_TIME = 1 * 1000;

        /**
         * handler holds only loss timers and discoverHandler only the pending discover post, so
         * clearing one leaves the other's posts in place.
         */
        private Handler handler = new Handler();
        private Handler discoverHandler = new Handler();

        public void discover(IBeaconDevice beaconDevice, IBeaconRegion region) {
            Log.d(context, "ProximityManagerWrapper", "Promotion", "discover: " + beaconDevice.getUniqueId() + " mac " + beaconDevice.getAddress());
            beaconsConnectionManager.registerBeaconPromotion(beaconDevice);
        }

        /**
         * If the lost beacon is the one that triggered the current promotion, the newest remaining
         * beacon is registered in its place before the lost one is unregistered. A
         * BeaconInformation trigger compares equal to a device with the same five fields. When no
         * beacons remain, the promotion is disconnected.
         */
        public void lost(IBeaconDevice beaconDevice, IBeaconRegion region) {
            if (Promotion.STATE.getPromotionTriggerInformation() != null && Promotion.STATE.getPromotionTriggerInformation().equals(beaconDevice)) {
                if (beaconsList.size() > 0)
                    discover(beaconsList.get(0), null);
            }
            beaconsConnectionManager.unregisterBeaconPromotion(beaconDevice);
            if (beaconsList.size() <= 0) disconnect();
        }

        public void disconnect() {
            beaconsConnectionManager.disconnectBeaconPromotion();
        }

        /* KontaktIO functionality */
        private void kontaktIoDiscover(IBeaconDevice iBeacon, IBeaconRegion region) {
            // A beacon seen again during its grace period only has its loss timer cancelled, with
            // no new discover call, so a brief dropout does not announce it again.
            if (reconnectingBeaconsMap.containsKey(getIBeaconId(iBeacon))) {
                handler.removeCallbacks(reconnectingBeaconsMap.get(getIBeaconId(iBeacon)));
                reconnectingBeaconsMap.remove(getIBeaconId(iBeacon));
            } else {
                if (!beaconsList.contains(iBeacon)) {
                    beaconsList.add(0, iBeacon);
                    // Each new beacon restarts the one-second timer. Example: A found at 0 s and B
                    // at 0.5 s gives the list [B, A] and a single discover(B) at about 1.5 s.
                    discoverHandler.removeCallbacksAndMessages(null);
                    discoverHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (beaconsList != null && !beaconsList.isEmpty())
                                discover(beaconsList.get(0), null);
                        }
                    }, LOGGING_TIME);
                }
            }
        }

        /**
         * The beacon stays in beaconsList until the timer fires, so getLastDiscoverBeacon can
         * still return it during the grace period.
         */
        private void kontaktIoLost(final IBeaconDevice iBeacon, final IBeaconRegion region) {
            Runnable reconnectionLostRunnable = new Runnable() {
                @Override
                public void run() {
                    reconnectingBeaconsMap.remove(getIBeaconId(iBeacon));
                    beaconsList.remove(iBeacon);
                    lost(iBeacon, region);
                }
            };
            // The map entry lets kontaktIoDiscover find and cancel this exact runnable if the
            // beacon comes back.
            reconnectingBeaconsMap.put(getIBeaconId(iBeacon), reconnectionLostRunnable);
            handler.postDelayed(reconnectionLostRunnable, RECONNECTION_TIME);
        }

        private void kontaktIoDisconnect() {
            beaconsList.clear();
            reconnectingBeaconsMap.clear();
            // Cancels every pending loss timer so that none can fire against the now-empty list.
            handler.removeCallbacksAndMessages(null);
            disconnect();
        }

        @NonNull
        private String getIBeaconId(IBeaconDevice iBeacon) {
            // The key uses only UUID, major and minor, not address or unique id. The separators
            // keep pairs such as 1/23 and 12/3 apart.
            return iBeacon.getProximityUUID() + ":" + iBeacon.getMajor() + ":" + iBeacon.getMinor();
        }
    }
}
