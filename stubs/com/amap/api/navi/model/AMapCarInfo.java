// Stand-in for the AMap SDK's vehicle info for routing.
package com.amap.api.navi.model;

public class AMapCarInfo {
    String carNumber;
    String carType = "0";
    boolean restriction;

    public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
    public void setCarType(String carType) { this.carType = carType; }
    public void setRestriction(boolean restriction) { this.restriction = restriction; }

    /** "1" is a truck. */
    public boolean isTruck() { return "1".equals(carType); }
}
