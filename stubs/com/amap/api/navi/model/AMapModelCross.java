// Stand-in for the AMap SDK's 3D junction view (only passed to a callback).
package com.amap.api.navi.model;

public class AMapModelCross {
}
