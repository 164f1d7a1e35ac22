// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls; written from the app's callers.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();
}
