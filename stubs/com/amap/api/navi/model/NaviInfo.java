// Stand-in for the AMap SDK's guidance update: next manoeuvre icon, distances left, next road.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int iconType;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final String nextRoadName;

    public NaviInfo(int iconType, int curStepRetainDistance, int pathRetainDistance, String nextRoadName) {
        this.iconType = iconType;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.nextRoadName = nextRoadName;
    }

    public int getIconType() { return iconType; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
    public int getPathRetainDistance() { return pathRetainDistance; }
    public String getNextRoadName() { return nextRoadName; }
}
