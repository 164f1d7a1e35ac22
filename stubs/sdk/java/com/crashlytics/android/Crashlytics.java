// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves.
// Only the no-arg constructor the app calls; a no-op (no crash reporting).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
