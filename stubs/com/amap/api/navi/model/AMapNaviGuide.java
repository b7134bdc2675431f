// Stand-in for the AMap SDK's route guide entry: name, length in metres, manoeuvre icon (100 start, 101 end).
package com.amap.api.navi.model;

public class AMapNaviGuide {
    private final String name;
    private final int length;
    private final int iconType;

    public AMapNaviGuide(String name, int length, int iconType) {
        this.name = name;
        this.length = length;
        this.iconType = iconType;
    }

    public String getName() { return name; }
    public int getLength() { return length; }
    public int getIconType() { return iconType; }
}
