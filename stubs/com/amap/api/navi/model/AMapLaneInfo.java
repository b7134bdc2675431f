// Stand-in for the AMap SDK's lane info.
package com.amap.api.navi.model;

public class AMapLaneInfo {
    private final boolean recommended;

    public AMapLaneInfo(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isRecommended() { return recommended; }
}
