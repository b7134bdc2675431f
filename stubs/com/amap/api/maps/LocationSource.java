// Stand-in for the AMap SDK's location source interface: the map activates it when my-location is enabled.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
