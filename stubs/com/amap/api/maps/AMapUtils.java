// Stand-in for the AMap SDK's map utilities.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiStore;

public class AMapUtils {
    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) PoiStore.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
