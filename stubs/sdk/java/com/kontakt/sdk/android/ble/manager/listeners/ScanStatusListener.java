// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls; written from the app's callers.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.ble.exception.ScanError;

public interface ScanStatusListener {

    void onScanStart();

    void onScanStop();

    void onScanError(ScanError error);

    void onMonitoringCycleStart();

    void onMonitoringCycleStop();
}
