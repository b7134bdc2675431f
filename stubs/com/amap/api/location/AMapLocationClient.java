// Stand-in for the AMap SDK's location client: hands on to Android's LocationManager (the last known location is the fix).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiStore;

/**
 * Unlike the AMap SDK client, which computes its own fixes, this stub only repeats Android's last
 * known location and takes the area from the nearest stored POI instead of the SDK's address
 * lookup.
 */
public class AMapLocationClient {
    static final int ERROR_NO_FIX = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation loc = makeLocation();
            if (listener != null) {
                listener.onLocationChanged(loc);
            }
            // Fixes repeat at the option's interval until stopLocation.
            if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest last known location of the GPS, network and passive providers, or null. */
    public static Location lastKnownLocation(Context context) {
        Location best = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // provider missing or no permission: try the next one
                }
            }
        }
        return best;
    }

    private AMapLocation makeLocation() {
        Location best = lastKnownLocation(context);
        if (best == null) {
            return new AMapLocation(ERROR_NO_FIX, 0, 0, 0, "", "", "");
        }
        String province = "", city = "", district = "";
        PoiStore.Row area = PoiStore.nearest(best.getLatitude(), best.getLongitude());
        if (area != null) {
            province = area.province;
            city = area.city;
            district = area.district;
        }
        return new AMapLocation(0, best.getLatitude(), best.getLongitude(), best.getAccuracy(),
                province, city, district);
    }
}
