// Stand-in for the Kontakt.io Android SDK (com.kontakt.sdk.android), which no registry serves.
// The app uses this type only as a parameter type.
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {
}
