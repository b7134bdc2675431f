// Stand-in for the AMap SDK's service area / toll gate info (type 0 is a service area).
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
    private final int type;
    private final String name;
    private final int remainDist;

    public AMapServiceAreaInfo(int type, String name, int remainDist) {
        this.type = type;
        this.name = name;
        this.remainDist = remainDist;
    }

    public int getType() { return type; }
    public String getName() { return name; }
    public int getRemainDist() { return remainDist; }
}
