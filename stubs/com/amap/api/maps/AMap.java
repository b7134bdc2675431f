// Stand-in for the AMap SDK's map controller: keeps camera, layers, markers, circles and listeners; draws no map.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnPOIClickListener { void onPOIClick(Poi poi); }
    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    // Default centre before any fix: Beijing, zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10);
    private boolean trafficEnabled;
    private boolean loadOfflineData;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnCameraChangeListener cameraListener;
    private OnMapTouchListener touchListener;
    /**
     * poiClickListener is stored but never called, since taps reach only the map-click listener,
     * whereas the SDK calls it when a labelled POI is tapped.
     */
    private OnPOIClickListener poiClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    /** No animation is drawn, so this moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        int w = view.getWidth() > 0 ? view.getWidth() : 800;
        int h = view.getHeight() > 0 ? view.getHeight() : 480;
        return new Projection(camera, w, h);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setLoadOfflineData(boolean enabled) {
        loadOfflineData = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        circles.add(c);
        return c;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Enabling activates the location source, disabling deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (myLocationEnabled == enabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            // The listener handed to the source has an empty body here, so fixes reported through
            // it are dropped; in the SDK they move the my-location marker.
            locationSource.activate(new LocationSource.OnLocationChangedListener() { });
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
    public void setOnPOIClickListener(OnPOIClickListener l) { poiClickListener = l; }

    public CameraPosition getCameraPosition() { return camera; }
    public boolean isTrafficEnabled() { return trafficEnabled; }

    /** There is no tile loading, so the map reports itself loaded right after this call returns. */
    public void setOnMapLoadedListener(final OnMapLoadedListener l) {
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onMapLoaded();
            }
        });
    }

    void onTouch(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouch(e);
        }
    }

    void onTap(LatLng p) {
        if (clickListener != null) {
            clickListener.onMapClick(p);
        }
    }

    void onLongPress(LatLng p) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(p);
        }
    }
}
