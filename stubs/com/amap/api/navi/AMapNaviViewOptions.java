// Stand-in for the AMap SDK's navigation view options: keeps what is set.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    boolean trafficInfoUpdateEnabled = true;
    boolean settingMenuEnabled;
    int tilt = 35;
    boolean screenAlwaysBright = true;
    boolean naviNight;
    boolean realCrossDisplayShow = true;
    boolean crossDisplayShow = true;

    public void setTrafficInfoUpdateEnabled(boolean b) { trafficInfoUpdateEnabled = b; }
    public void setSettingMenuEnabled(boolean b) { settingMenuEnabled = b; }
    public int getTilt() { return tilt; }
    public void setTilt(int tilt) { this.tilt = tilt; }
    public void setScreenAlwaysBright(boolean b) { screenAlwaysBright = b; }
    public void setNaviNight(boolean b) { naviNight = b; }
    public void setRealCrossDisplayShow(boolean b) { realCrossDisplayShow = b; }
    public void setCrossDisplayShow(boolean b) { crossDisplayShow = b; }
}
