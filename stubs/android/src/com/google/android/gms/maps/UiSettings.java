// Stand-in for the maps library's UiSettings (Google Play services maps), which can't be had here:
// a plain stand-in written from the app's calls.
package com.google.android.gms.maps;

/**
 * The map's own controls. The stand-in map draws no location button, so the setting is dropped.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
