// Stand-in for the AMap SDK's route overlay: keeps its state and fits the map camera to the route; draws nothing.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
    private AMap map;
    private AMapNaviPath path;
    private final Context context;
    private boolean added;
    private boolean trafficLine;
    private float transparency = 1f;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
        this.context = context;
    }

    /**
     * Only sets a flag in this stub; the SDK overlay draws the route line and its markers on the
     * map, so nothing appears here.
     */
    public void addToMap() { added = true; }
    public void removeFromMap() { added = false; }
    public void setTrafficLine(boolean enabled) { trafficLine = enabled; }
    public void setTransparency(float transparency) { this.transparency = transparency; }

    public void destroy() {
        added = false;
        map = null;
        path = null;
    }

    /** Centres the camera on the route's bounds at the largest zoom that shows them on the screen. */
    public void zoomToSpan() {
        if (map == null || path == null || path.getSteps().isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (AMapNaviStep s : path.getSteps()) {
            for (NaviLatLng p : new NaviLatLng[]{s.getFrom(), s.getTo()}) {
                minLat = Math.min(minLat, p.getLatitude());
                maxLat = Math.max(maxLat, p.getLatitude());
                minLng = Math.min(minLng, p.getLongitude());
                maxLng = Math.max(maxLng, p.getLongitude());
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // world width at zoom z is 256 * 2^z pixels; leave a fifth of the screen as margin
        double dx = Math.max((maxLng - minLng) / 360, 1e-9);
        double dy = Math.max(Math.abs(mercY(maxLat) - mercY(minLat)), 1e-9);
        double zoom = Math.log(Math.min(dm.widthPixels * 0.8 / (256 * dx), dm.heightPixels * 0.8 / (256 * dy))) / Math.log(2);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), (float) Math.min(18, zoom)));
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
