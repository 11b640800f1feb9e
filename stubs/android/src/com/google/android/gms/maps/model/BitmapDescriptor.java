// Stand-in for the maps library's BitmapDescriptor (Google Play services maps), which can't be
// had here: a plain stand-in written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * A marker image: a drawable resource the map view draws at the marker's position.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The drawable resource holding the image.
     */
    public int getResourceId() {
        return resourceId;
    }
}
