// Stand-in for the maps library's BitmapDescriptorFactory (Google Play services maps), which
// can't be had here: a plain stand-in written from the app's calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
