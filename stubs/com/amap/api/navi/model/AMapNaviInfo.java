// Stand-in for the AMap SDK's guidance info object (only passed to a callback).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
