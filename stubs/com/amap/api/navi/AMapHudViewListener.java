// Stand-in for the AMap SDK's HUD view callback.
package com.amap.api.navi;

public interface AMapHudViewListener {
    void onHudViewCancel();
}
