// Stand-in for the maps library's Projection (Google Play services maps), which can't be had here:
// a plain stand-in written from the app's calls.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of one camera state onto a view of a given size: the whole world is a
 * square of 256 dp times 2^zoom, and the camera target sits at the centre of the view.
 */
public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.worldSize = 256.0 * density * Math.pow(2.0, zoom);
        this.centerX = worldX(target.longitude);
        this.centerY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /**
     * Screen position in pixels of a point; points east or west of the view by more than half a
     * world are taken on the nearer copy of the world.
     */
    PointF toScreenLocation(LatLng point) {
        double dx = worldX(point.longitude) - centerX;
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        double dy = worldY(point.latitude) - centerY;
        return new PointF((float) (width / 2.0 + dx), (float) (height / 2.0 + dy));
    }

    LatLng fromScreenLocation(float x, float y) {
        double wx = centerX + (x - width / 2.0);
        double wy = centerY + (y - height / 2.0);
        double longitude = wx / worldSize * 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * wy / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(0, 0);
        LatLng nearRight = fromScreenLocation(width, height);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(nearRight.latitude, farLeft.longitude),
                new LatLng(farLeft.latitude, nearRight.longitude));
        return new VisibleRegion(farLeft, nearRight, bounds);
    }
}
