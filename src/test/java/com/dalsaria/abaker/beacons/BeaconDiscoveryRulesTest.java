/*
 * Builds a ProximityManagerWrapper over a BeaconsConnectionManager whose three callbacks only
 * append a line to reports. It feeds beacons through BeaconHost and advances the main looper's
 * clock with pass. The reports list records, in order, which sightings, losses and disconnects the
 * scanner forwarded.
 */
package com.dalsaria.abaker.beacons;

import android.app.Application;
import android.os.Looper;

import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.promotion.PromotionTestBase;
import com.kontakt.sdk.android.ble.manager.BeaconHost;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * What the scanner passes on to the promotion: only the two spot UUIDs, new beacons batched into
 * one report within a second, and a loss only after eleven minutes away.
 */
public class BeaconDiscoveryRulesTest extends PromotionTestBase {

    /**
     * Kept in call order. JUnit creates a new instance for each test, so each test starts with an
     * empty list.
     */
    private final List<String> reports = new ArrayList<>();

    @Test
    public void onlySpotUuidsPassAndALossCountsAfterElevenMinutesAway() {
        Application app = RuntimeEnvironment.getApplication();
        ProximityManagerWrapper scanner = new ProximityManagerWrapper(app, new BeaconsConnectionManager(app) {
            @Override
            public synchronized void registerBeaconPromotion(IBeaconDevice beacon) {
                reports.add("seen " + beacon.getProximityUUID() + " " + beacon.getMinor());
            }

            @Override
            public synchronized void unregisterBeaconPromotion(IBeaconDevice beacon) {
                reports.add("lost " + beacon.getMinor());
            }

            @Override
            public synchronized void disconnectBeaconPromotion() {
                reports.add("none left");
            }
        });
        scanner.startMonitoring();
        IBeaconDevice foreign = beacon("20fb2159-c3a2-437d-9203-f3bf45848f6f", 1, 1);
        IBeaconDevice second = beacon("20fb2159-c3a2-437d-9203-f3bf45848f6d", 1, 2);
        IBeaconDevice spot = beacon(SPOT_UUID, 1, 1);

        BeaconHost.discovered(foreign);
        BeaconHost.lost(foreign);
        // Twelve minutes is past the eleven-minute loss delay, so a loss would already have been
        // reported if the foreign beacon had counted.
        pass(Duration.ofMinutes(12));
        assertEquals(Arrays.asList(), reports);

        BeaconHost.discovered(second);
        BeaconHost.discovered(spot);
        // Two seconds is longer than the one-second batching window, so the batch has been
        // reported by this point.
        pass(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("seen " + SPOT_UUID + " 1"), reports);

        BeaconHost.lost(spot);
        // The beacon comes back after ten minutes, inside the eleven-minute delay. The loss is
        // therefore dropped and the rediscovery is not reported again, so the list stays at one
        // entry.
        pass(Duration.ofMinutes(10));
        BeaconHost.discovered(spot);
        pass(Duration.ofMinutes(5));
        assertEquals(1, reports.size());

        BeaconHost.lost(spot);
        pass(Duration.ofMinutes(11));
        assertEquals("lost 1", reports.get(1));
        BeaconHost.lost(second);
        pass(Duration.ofMinutes(11));
        // The last loss is followed by the disconnect callback, which is recorded as "none left".
        assertEquals(Arrays.asList("lost 2", "none left"), reports.subList(2, reports.size()));
    }

    @Test
    public void triggersOfTheSameBeaconAreOneSetMember() {
        IBeaconDevice spot = beacon(SPOT_UUID, 1, 1);
        // The set keeps one member only if equals and hashCode agree for two wrappers of the same
        // device.
        assertEquals(1, new HashSet<>(Arrays.asList(new BeaconInformation(spot), new BeaconInformation(spot))).size());
    }

    private static void pass(Duration time) {
        // idleFor advances the paused main looper's clock and runs each delayed task that falls
        // due, which is how the scanner's timers fire here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
