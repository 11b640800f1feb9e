// Stand-in for the maps library's MarkerOptions (Google Play services maps), which can't be had
// here: a plain stand-in written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like and where it goes; the setters return this for chaining.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
