// Stand-in for the maps library's OnMapReadyCallback (Google Play services maps), which can't be
// had here: a plain stand-in written from the app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
