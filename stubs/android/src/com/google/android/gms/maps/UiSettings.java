// Stand-in for the maps library's UiSettings (Google Play services maps), which can't be had here:
// a plain stand-in written from the app's calls.
package com.google.android.gms.maps;

/**
 * The map's own controls. The stand-in map draws no location button, so the setting is only kept.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
