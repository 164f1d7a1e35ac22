// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls. The stand-in scans nothing, so the setting has no effect.
package com.kontakt.sdk.android.ble.configuration;

public final class ActivityCheckConfiguration {

    public static final ActivityCheckConfiguration MINIMAL = new ActivityCheckConfiguration();

    private ActivityCheckConfiguration() {
    }
}
