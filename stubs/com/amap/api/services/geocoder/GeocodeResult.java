// Stand-in for the AMap SDK's forward geocoding result (only passed to a callback).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
