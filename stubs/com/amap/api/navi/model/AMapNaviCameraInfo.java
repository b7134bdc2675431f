// Stand-in for the AMap SDK's traffic camera info.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraType;
    private final int cameraSpeed;
    private final int cameraDistance;

    public AMapNaviCameraInfo(int cameraType, int cameraSpeed, int cameraDistance) {
        this.cameraType = cameraType;
        this.cameraSpeed = cameraSpeed;
        this.cameraDistance = cameraDistance;
    }

    public int getCameraType() { return cameraType; }
    public int getCameraSpeed() { return cameraSpeed; }
    public int getCameraDistance() { return cameraDistance; }
}
