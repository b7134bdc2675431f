// Stand-in for the AMap SDK's map controls settings: keeps what is set.
package com.amap.api.maps;

public class UiSettings {
    boolean scaleControls, myLocationButton, compass, zoomControls = true;

    public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
}
