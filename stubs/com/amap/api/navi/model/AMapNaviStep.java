// Stand-in for the AMap SDK's route step: one straight leg of the path.
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final NaviLatLng from;
    private final NaviLatLng to;
    private final int length;

    public AMapNaviStep(NaviLatLng from, NaviLatLng to, int length) {
        this.from = from;
        this.to = to;
        this.length = length;
    }

    public NaviLatLng getFrom() { return from; }
    public NaviLatLng getTo() { return to; }
    public int getLength() { return length; }
}
