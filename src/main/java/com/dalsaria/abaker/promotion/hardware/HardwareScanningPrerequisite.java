/*
 * Reports whether Bluetooth and location providers are on to one OnChangeListener, both on demand
 * and whenever the system broadcasts a change. A ScanningReceiver, whose intent filter
 * getScanningIntentFilters builds, fans each broadcast out to the Receive callbacks that
 * registerListener attaches to it. The Bluetooth callback reads the new state from the intent
 * extras, while the location callback ignores them and re-queries the LocationManager.
 * registerListener must come before detect, which throws otherwise, and unregisterListener clears
 * the listener and detaches both callbacks.
 */
package com.dalsaria.abaker.promotion.hardware;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.utils.Log;

import java.util.HashSet;
import java.util.Set;

public class HardwareScanningPrerequisite {

    /**
     * Internal callback the receiver invokes once per matching broadcast; being private, only this
     * class can create Receive objects or hand them to ScanningReceiver.
     */
    private interface Receive {
        void notifyReceive(Bundle extras);
    }

    private Receive bluetoothReceive = new Receive() {

        @Override
        public void notifyReceive(Bundle extras) {
            // Broadcasts can arrive while no listener is set, so the callback drops them instead
            // of dereferencing null.
            if(extras == null || onChangeListener == null) {
                return;
            }
            // -1 is the fallback when the extra is absent, and the next check then drops the
            // broadcast.
            int state = extras.getInt(BluetoothAdapter.EXTRA_STATE, -1);
            if(state == -1) {
                return;
            }

            // Only the settled ON and OFF states are forwarded; transitional states such as
            // STATE_TURNING_ON fall through the switch and produce no callback.
            switch (state) {

                case BluetoothAdapter.STATE_OFF:
                    onChangeListener.onBluetoothChange(BluetoothStatus.BLUETOOTH_OFF);
                    break;
                case BluetoothAdapter.STATE_ON:
                    onChangeListener.onBluetoothChange(BluetoothStatus.BLUETOOTH_ON);
                    break;
            }
        }
    };

    private Receive localizationReceive = new Receive() {

        @Override
        public void notifyReceive(Bundle extras) {
            // Location broadcasts carry nothing this code reads, so the full provider state is
            // re-read and reported, even when it has not visibly changed.
            if(onChangeListener != null) {
                detectLocalization();
            }
        }
    };

    private HardwareScanningPrerequisite() {}

    private final String UNREGISTER_DETECT_STATE = "detect current state is only allowed after register listener";

    private ScanningReceiver scanningReceiver;
    private OnChangeListener onChangeListener;
    private Context context;

    /**
     * Keeps the receiver so registerListener can attach this instance's callbacks; one receiver
     * can serve several instances, since it holds sets of callbacks.
     */
    public HardwareScanningPrerequisite(@NonNull ScanningReceiver scanningReceiver, @NonNull Context context) {
        this.scanningReceiver = scanningReceiver;
        this.context = context;
    }

    public static final String[] scanningPermission = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Builds a filter for exactly the two actions that ScanningReceiver.onReceive handles.
     */
    public static IntentFilter getScanningIntentFilters() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return intentFilter;
    }

    private void detectBluetooth() {
        if(onChangeListener != null) {
            // A null default adapter means the device has no Bluetooth; any state other than
            // STATE_ON, including turning on or off, is reported as off.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null) {
                onChangeListener.onBluetoothChange(BluetoothStatus.BLUETOOTH_NOT_SUPPORTED);
            } else {
                if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    onChangeListener.onBluetoothChange(BluetoothStatus.BLUETOOTH_ON);
                } else {
                    onChangeListener.onBluetoothChange(BluetoothStatus.BLUETOOTH_OFF);
                }
            }
        }
    }

    private void detectLocalization() {
        if(onChangeListener != null) {
            if(context == null) {
                onChangeListener.onLocalizationChange(LocalizationStatus.LOCALIZATION_OFF);
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    onChangeListener.onLocalizationChange(LocalizationStatus.LOCALIZATION_NOT_SUPPORTED);
                } else {
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    // A provider that throws when queried counts as disabled, so one failing query
                    // cannot block the other check.
                    try {
                        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }
                    try {
                        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                    }

                    // Either provider suffices: GPS off with network on still gives
                    // LOCALIZATION_ON, and only both false gives LOCALIZATION_OFF.
                    if (gps_enabled || network_enabled) {
                        onChangeListener.onLocalizationChange(LocalizationStatus.LOCALIZATION_ON);
                    } else {
                        onChangeListener.onLocalizationChange(LocalizationStatus.LOCALIZATION_OFF);
                    }
                }
            }
        }
    }

    /**
     * Pushes the current state once, Bluetooth first and then location, so a listener gets a
     * baseline before any broadcast arrives.
     */
    public void detect() {
        if(onChangeListener == null) {
            throw new IllegalStateException(UNREGISTER_DETECT_STATE);
        }
        Log.i("HardwareScanningPrerequisite", "detect");
        detectBluetooth();
        detectLocalization();
    }

    public void registerListener(OnChangeListener onChangeListener) {
        Log.i("HardwareScanningPrerequisite", "registerListener");
        // A second call replaces the previous listener; the callbacks are the same objects each
        // time, so the HashSet ignores the repeat add.
        this.onChangeListener = onChangeListener;

        scanningReceiver.addBluetoothListener(bluetoothReceive);
        scanningReceiver.addLocalizationListener(localizationReceive);
    }

    public void unregisterListener() {
        Log.i("HardwareScanningPrerequisite", "unregisterListener");
        // Clearing the listener first makes any callback that still runs return early.
        onChangeListener = null;

        scanningReceiver.removeBluetoothListener(bluetoothReceive);
        scanningReceiver.removeLocalizationListener(localizationReceive);
    }

    /**
     * Dispatches system broadcasts to the Receive callbacks held in its two sets, one set per
     * action.
     */
    public static class ScanningReceiver extends BroadcastReceiver {

        private Set<Receive> bluetoothReceivers = new HashSet<>();
        private Set<Receive> localizationReceivers = new HashSet<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("HardwareScanningPrerequisite", "onReceive");

            String action = intent.getAction();
            if(action == null) {
                return;
            }

            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.i("HardwareScanningPrerequisite", "onReceive - Bluetooth");
                // Bluetooth callbacks get the broadcast extras because the new state lives there;
                // location callbacks get null and query the state themselves.
                if(bluetoothReceivers != null && !bluetoothReceivers.isEmpty() && intent.getExtras() != null) {
                    for(Receive receive : bluetoothReceivers) {
                        Log.i("HardwareScanningPrerequisite", "notify bluetoothReceiver");
                        receive.notifyReceive(intent.getExtras());
                    }
                }
            }
            if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Log.i("HardwareScanningPrerequisite", "onReceive - Localization");
                if(localizationReceivers != null && !localizationReceivers.isEmpty()) {
                    for(Receive receive : localizationReceivers) {
                        Log.i("HardwareScanningPrerequisite", "notify localizationReceiver");
                        receive.notifyReceive(null);
                    }
                }
            }
        }

        private void addBluetoothListener(Receive listener) {
            bluetoothReceivers.add(listener);
        }

        private void removeBluetoothListener(Receive listener) {
            bluetoothReceivers.remove(listener);
        }

        private void addLocalizationListener(Receive listener) {
            localizationReceivers.add(listener);
        }

        private void removeLocalizationListener(Receive listener) {
            localizationReceivers.remove(listener);
        }
    }

    public enum BluetoothStatus {

        BLUETOOTH_ON, BLUETOOTH_OFF, BLUETOOTH_NOT_SUPPORTED;

        /**
         * Returns the constant's own name; the trailing UNKNOWN return only satisfies the
         * compiler, as every listed constant is handled first.
         */
        public String toString() {
            switch (this) {
                case BLUETOOTH_ON:
                    return "BLUETOOTH_ON";
                case BLUETOOTH_OFF:
                    return "BLUETOOTH_OFF";
                case BLUETOOTH_NOT_SUPPORTED:
                    return "BLUETOOTH_NOT_SUPPORTED";
            }
            return "UNKNOWN";
        }
    }

    public enum LocalizationStatus {

        LOCALIZATION_ON, LOCALIZATION_OFF, LOCALIZATION_NOT_SUPPORTED;

        /**
         * Returns the constant's own name; the trailing UNKNOWN return only satisfies the
         * compiler, as every listed constant is handled first.
         */
        public String toString() {
            switch (this) {
                case LOCALIZATION_ON:
                    return "LOCALIZATION_ON";
                case LOCALIZATION_OFF:
                    return "LOCALIZATION_OFF";
                case LOCALIZATION_NOT_SUPPORTED:
                    return "LOCALIZATION_NOT_SUPPORTED";
            }
            return "UNKNOWN";
        }
    }

    /**
     * Receives status reports from detect and from broadcasts, so either method may be called
     * again with an unchanged value.
     */
    public interface OnChangeListener {

        void onBluetoothChange(BluetoothStatus status);
        void onLocalizationChange(LocalizationStatus status);
    }
}
