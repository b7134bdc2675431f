// Stand-in for the AMap SDK's guidance position: coordinate, bearing in degrees, speed in km/h.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;
    private final float speed;

    public AMapNaviLocation(NaviLatLng coord, float bearing, float speed) {
        this.coord = coord;
        this.bearing = bearing;
        this.speed = speed;
    }

    public NaviLatLng getCoord() { return coord; }
    public float getBearing() { return bearing; }
    public float getSpeed() { return speed; }
}
