// Stand-in for the maps library's GoogleMap (Google Play services maps), which can't be had here:
// a plain stand-in written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map model behind a MapView: its markers, the camera (centre and zoom), the marker-click
 * listener and the projection of the camera onto the view. Camera moves happen at once.
 */
public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click is handled; false lets the map do its default, which is
         * centring the camera on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The stand-in map draws no location dot, so the setting is dropped.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.mapWidth(), view.mapHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    // Used by MapView for drawing, panning and taps.

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    float zoom() {
        return zoom;
    }

    void moveTo(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        view.invalidate();
    }

    /**
     * A tap on a marker: the listener answers first; unhandled, the camera centres on it.
     */
    void markerTapped(Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) {
            moveTo(marker.getPosition(), zoom);
        }
    }
}
