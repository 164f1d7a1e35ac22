// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves.
// Only the type the app uses; does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
