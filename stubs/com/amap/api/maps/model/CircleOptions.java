// Stand-in for the AMap SDK's circle options.
package com.amap.api.maps.model;

public class CircleOptions {
    float strokeWidth;
    int fillColor, strokeColor;
    LatLng center;
    double radius;

    public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
}
