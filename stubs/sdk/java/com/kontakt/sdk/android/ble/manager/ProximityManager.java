// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls; written from the app's callers. Beacons are hardware, so this
// manager scans nothing: it keeps the app's listeners and state, and the host reports beacons
// through BeaconHost. Every callback runs on the main thread.
package com.kontakt.sdk.android.ble.manager;

import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleIBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

public class ProximityManager {

    private final Configurator configurator = new Configurator();
    private volatile boolean connected;
    private volatile boolean scanning;
    private volatile ScanStatusListener scanStatusListener;
    private volatile SimpleIBeaconListener iBeaconListener;

    ProximityManager() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(final OnServiceReadyListener listener) {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onServiceReady();
            }
        });
    }

    public void startScanning() {
        scanning = true;
        post(new Runnable() {
            @Override
            public void run() {
                ScanStatusListener listener = scanStatusListener;
                if (listener != null) listener.onScanStart();
            }
        });
    }

    public void stopScanning() {
        if (!scanning) return;
        scanning = false;
        post(new Runnable() {
            @Override
            public void run() {
                ScanStatusListener listener = scanStatusListener;
                if (listener != null) listener.onScanStop();
            }
        });
    }

    public void disconnect() {
        stopScanning();
        connected = false;
    }

    public void setScanStatusListener(ScanStatusListener listener) {
        scanStatusListener = listener;
    }

    public void setIBeaconListener(SimpleIBeaconListener listener) {
        iBeaconListener = listener;
    }

    public Configurator configuration() {
        return configurator;
    }

    boolean isScanning() {
        return scanning;
    }

    /** Hands a host report to the app's iBeacon listener, if this manager still scans then. */
    void report(final IBeaconDevice beacon, final boolean discovered) {
        post(new Runnable() {
            @Override
            public void run() {
                SimpleIBeaconListener listener = iBeaconListener;
                if (!scanning || listener == null) return;
                if (discovered) listener.onIBeaconDiscovered(beacon, BeaconHost.EVERYWHERE);
                else listener.onIBeaconLost(beacon, BeaconHost.EVERYWHERE);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Scan settings; the stand-in scans nothing, so they are accepted and have no effect. */
    public class Configurator {

        public Configurator forceScanConfiguration(ForceScanConfiguration configuration) {
            return this;
        }

        public Configurator scanMode(ScanMode scanMode) {
            return this;
        }

        public Configurator activityCheckConfiguration(ActivityCheckConfiguration configuration) {
            return this;
        }
    }
}
