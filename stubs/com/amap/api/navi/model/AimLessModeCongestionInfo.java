// Stand-in for the AMap SDK's cruise congestion info (only passed to a callback).
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
