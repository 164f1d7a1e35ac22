// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves.
// Only the member the app calls; a no-op (no crash reporting).
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
