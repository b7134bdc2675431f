// Stand-in for the AMap SDK's navigation view callbacks.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();
    void onNaviCancel();
    boolean onNaviBackClick();
    void onLockMap(boolean isLock);
    void onMapTypeChanged(int type);
    void onNaviMapMode(int mode);
    void onNaviViewLoaded();
    void onNaviViewShowMode(int mode);
}
