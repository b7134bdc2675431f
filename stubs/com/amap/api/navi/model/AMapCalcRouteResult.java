// Stand-in for the AMap SDK's route calculation result (only passed to a callback).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
