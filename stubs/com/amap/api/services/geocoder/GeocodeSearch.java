// Stand-in for the AMap SDK's reverse geocoding: the nearest POI of the stubs' POI file (see PoiStore) gives the address; answers on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    static final int CODE_OK = 1000;
    static final int CODE_NO_SERVICE = 1804; // data file unreadable or empty, as an unreachable server

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<PoiStore.Row> rows = PoiStore.load();
                if (rows == null || rows.isEmpty()) {
                    listener.onRegeocodeSearched(null, CODE_NO_SERVICE);
                    return;
                }
                listener.onRegeocodeSearched(new RegeocodeResult(query, regeocode(rows, query)), CODE_OK);
            }
        });
    }

    /**
     * The area (province, city, district) and street address come from the nearest POI; the POI
     * list holds the POIs within the query radius, nearest first.
     */
    static RegeocodeAddress regeocode(List<PoiStore.Row> rows, RegeocodeQuery query) {
        final double lat = query.point.getLatitude();
        final double lng = query.point.getLongitude();
        List<PoiStore.Row> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<PoiStore.Row>() {
            @Override
            public int compare(PoiStore.Row a, PoiStore.Row b) {
                return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
            }
        });
        PoiStore.Row nearest = sorted.get(0);
        List<PoiItem> pois = new ArrayList<>();
        for (PoiStore.Row row : sorted) {
            if (row.distanceTo(lat, lng) > query.radius) {
                break;
            }
            pois.add(row.toPoiItem());
        }
        String province = nearest.province.equals(nearest.city) ? "" : nearest.province;
        String address = province + nearest.city + nearest.district + nearest.address;
        return new RegeocodeAddress(address, nearest.city, pois);
    }
}
