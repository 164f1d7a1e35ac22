// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app overrides; both do nothing unless overridden.
package com.kontakt.sdk.android.ble.manager.listeners.simple;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

public class SimpleIBeaconListener {

    public void onIBeaconDiscovered(IBeaconDevice iBeacon, IBeaconRegion region) {
    }

    public void onIBeaconLost(IBeaconDevice iBeacon, IBeaconRegion region) {
    }
}
