// Stand-in for the AMap SDK's cruise statistics (only passed to a callback).
package com.amap.api.navi.model;

public class AimLessModeStat {
}
