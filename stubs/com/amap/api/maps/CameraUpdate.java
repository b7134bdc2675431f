// Stand-in for the AMap SDK's camera move: a new centre and/or zoom applied to the current camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;  // null keeps the centre
    final Float zoom;     // null keeps the zoom
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition cur) {
        float z = (zoom != null ? zoom : cur.zoom) + zoomBy;
        z = Math.max(3f, Math.min(20f, z));
        return new CameraPosition(target != null ? target : cur.target, z);
    }
}
