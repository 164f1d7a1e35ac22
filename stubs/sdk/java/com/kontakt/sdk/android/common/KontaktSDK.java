// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// Only the members the app calls; written from the app's callers. The API key is not checked.
package com.kontakt.sdk.android.common;

public final class KontaktSDK {

    private KontaktSDK() {
    }

    public static void initialize(String apiKey) {
    }
}
