// Stand-in for the AMap SDK's screen projection: Web Mercator around the camera centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /**
     * Takes no account of map rotation or tilt, unlike the SDK's projection, which maps points on
     * a rotated or tilted map.
     */
    public Point toScreenLocation(LatLng p) {
        double w = worldSize();
        int sx = (int) Math.round((x(p.longitude) - x(camera.target.longitude)) * w + width / 2.0);
        int sy = (int) Math.round((y(p.latitude) - y(camera.target.latitude)) * w + height / 2.0);
        return new Point(sx, sy);
    }

    public LatLng fromScreenLocation(Point p) {
        double w = worldSize();
        double mx = x(camera.target.longitude) + (p.x - width / 2.0) / w;
        double my = y(camera.target.latitude) + (p.y - height / 2.0) / w;
        double lng = mx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }
}
