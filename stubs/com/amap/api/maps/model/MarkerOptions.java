// Stand-in for the AMap SDK's marker options.
package com.amap.api.maps.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;
    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
