// Stand-in for the AMap SDK's traffic facility info (only passed to a callback).
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
