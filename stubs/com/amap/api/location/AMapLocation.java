// Stand-in for the AMap SDK's location fix: a position from Android's LocationManager and the area of the nearest POI.
package com.amap.api.location;

/**
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this stub is a plain
 * object with only these getters.
 */
public class AMapLocation {
    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String province;
    private final String city;
    private final String district;

    public AMapLocation(int errorCode, double latitude, double longitude, float accuracy,
                        String province, String city, String district) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** 0 for a fix, 12 when no location is known (no provider fix or no permission). */
    public int getErrorCode() { return errorCode; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getAccuracy() { return accuracy; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
}
