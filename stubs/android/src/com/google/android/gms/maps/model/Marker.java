// Stand-in for the maps library's Marker (Google Play services maps), which can't be had here:
// a plain stand-in written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * A pin on the map, made by GoogleMap.addMarker. It carries an app object through setTag.
 */
public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The image to draw, or null for the default pin.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
