// Stand-in for the AMap navigation engine's traffic facility info (only passed to a callback).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
