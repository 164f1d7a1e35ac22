// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls. Instances come from BeaconHost (ble.manager), the host's entry point.
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconDevice {

    UUID getProximityUUID();

    int getMajor();

    int getMinor();

    String getAddress();

    String getUniqueId();

    double getDistance();

    int getTxPower();

    int getBatteryPower();
}
