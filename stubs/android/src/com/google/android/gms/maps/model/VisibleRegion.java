// Stand-in for the maps library's VisibleRegion (Google Play services maps), which can't be had
// here: a plain stand-in written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * The part of the map on screen: the top-left corner (farLeft), the bottom-right corner
 * (nearRight) and the bounds holding them.
 */
public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng nearRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng farLeft, LatLng nearRight, LatLngBounds latLngBounds) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
        this.latLngBounds = latLngBounds;
    }
}
