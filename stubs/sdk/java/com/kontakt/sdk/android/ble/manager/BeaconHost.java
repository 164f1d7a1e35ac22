// Part of the stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry
// serves. Not an SDK class: the host's entry point (start command, tests) standing in for beacon
// hardware. Reports reach the iBeacon listener of every manager that is scanning, on the main thread.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BeaconHost {

    static final IBeaconRegion EVERYWHERE = new IBeaconRegion() {
    };

    private static final List<ProximityManager> managers = new CopyOnWriteArrayList<>();

    private BeaconHost() {
    }

    static ProximityManager add(ProximityManager manager) {
        managers.add(manager);
        return manager;
    }

    /** A beacon as a scan would see it; its unique id is its address. */
    public static IBeaconDevice beacon(String proximityUuid, int major, int minor, String address,
                                       double distance, int txPower, int batteryPower) {
        return new Beacon(UUID.fromString(proximityUuid), major, minor, address, distance, txPower, batteryPower);
    }

    public static void discovered(IBeaconDevice beacon) {
        for (ProximityManager manager : managers) manager.report(beacon, true);
    }

    public static void lost(IBeaconDevice beacon) {
        for (ProximityManager manager : managers) manager.report(beacon, false);
    }

    /** The scan stops (e.g. Bluetooth went off): each scanning manager stops and says so. */
    public static void scanStopped() {
        for (ProximityManager manager : managers) manager.stopScanning();
    }

    public static boolean isScanning() {
        for (ProximityManager manager : managers) {
            if (manager.isScanning()) return true;
        }
        return false;
    }

    /** Forgets every manager created so far (e.g. between tests). */
    public static void reset() {
        managers.clear();
    }

    /** Equal when UUID, major, minor and address match, as the same beacon seen again. */
    private static final class Beacon implements IBeaconDevice {
        private final UUID uuid;
        private final int major;
        private final int minor;
        private final String address;
        private final double distance;
        private final int txPower;
        private final int batteryPower;

        Beacon(UUID uuid, int major, int minor, String address, double distance, int txPower, int batteryPower) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.address = address;
            this.distance = distance;
            this.txPower = txPower;
            this.batteryPower = batteryPower;
        }

        @Override public UUID getProximityUUID() { return uuid; }
        @Override public int getMajor() { return major; }
        @Override public int getMinor() { return minor; }
        @Override public String getAddress() { return address; }
        @Override public String getUniqueId() { return address; }
        @Override public double getDistance() { return distance; }
        @Override public int getTxPower() { return txPower; }
        @Override public int getBatteryPower() { return batteryPower; }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Beacon)) return false;
            Beacon other = (Beacon) obj;
            return uuid.equals(other.uuid) && major == other.major && minor == other.minor
                    && Objects.equals(address, other.address);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid, major, minor, address);
        }
    }
}
