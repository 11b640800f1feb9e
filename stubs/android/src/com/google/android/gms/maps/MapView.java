// Stand-in for the maps library's MapView (Google Play services maps), which can't be had here
// (its map is drawn by the Google Play services app): a plain stand-in written from the app's
// calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * A view showing one GoogleMap: a plain background with the markers drawn at their projected
 * positions. Dragging pans the camera, a tap on a marker goes to the map's marker-click listener.
 * The owner forwards the lifecycle calls.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        pinPaint.setColor(Color.rgb(0xD8, 0x1B, 0x60));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        map.setOnMarkerClickListener(null);
    }

    /**
     * The map keeps no state of its own across a recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hands over the map: at once when called on the main thread, otherwise posted to it.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onMapReady(map);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /**
     * Size used for the projection: the laid-out size, or the screen before the first layout.
     */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (Marker marker : markers) {
            PointF p = projection.toScreenLocation(marker.getPosition());
            Drawable icon = iconOf(marker);
            if (icon != null) {
                int w = markerWidth(icon);
                int h = markerHeight(icon);
                icon.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(p.x, p.y - dp(12), dp(10), pinPaint);
            }
        }
    }

    /** The marker image's size; the default pin (no image) counts as 32 dp square. */
    private int markerWidth(Drawable icon) {
        return icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(32);
    }

    private int markerHeight(Drawable icon) {
        return icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(32);
    }

    private Drawable iconOf(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        try {
            return getResources().getDrawable(marker.getIcon().getResourceId(), getContext().getTheme());
        } catch (Exception e) {
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    pan(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.markerTapped(hit);
                    }
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pan(float dx, float dy) {
        Projection projection = map.getProjection();
        LatLng newTarget = projection.fromScreenLocation(mapWidth() / 2f + dx, mapHeight() / 2f + dy);
        map.moveTo(newTarget, map.zoom());
    }

    /**
     * The topmost marker whose image (or default pin) covers the point.
     */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = projection.toScreenLocation(marker.getPosition());
            Drawable icon = iconOf(marker);
            int w = markerWidth(icon);
            int h = markerHeight(icon);
            if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) {
                return marker;
            }
        }
        return null;
    }
}
