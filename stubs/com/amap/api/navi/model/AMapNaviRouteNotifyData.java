// Stand-in for the AMap SDK's route notice (only passed to a callback).
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
