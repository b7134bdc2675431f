// Stand-in for the AMap SDK's calculated route: its legs, guide list, length in metres and time in seconds.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<AMapNaviStep> steps;
    private final List<AMapNaviGuide> guides;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<AMapNaviStep> steps, List<AMapNaviGuide> guides, int allLength, int allTime) {
        this.steps = steps;
        this.guides = guides;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<AMapNaviStep> getSteps() { return steps; }
    public List<AMapNaviGuide> getGuideList() { return guides; }
    public int getAllLength() { return allLength; }
    public int getAllTime() { return allTime; }
}
