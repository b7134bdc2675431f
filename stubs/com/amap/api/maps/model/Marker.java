// Stand-in for the AMap SDK's map marker: keeps what is set, draws nothing.
package com.amap.api.maps.model;

public class Marker {
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;
    private String title;
    private float rotateAngle;

    /**
     * Keeps only the icon and position from the options; the anchor is dropped.
     */
    public Marker(MarkerOptions options) {
        icon = options.icon;
        position = options.position;
    }

    public void setPosition(LatLng position) { this.position = position; }
    public LatLng getPosition() { return position; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setTitle(String title) { this.title = title; }
    public void setRotateAngle(float angle) { rotateAngle = angle; }
}
