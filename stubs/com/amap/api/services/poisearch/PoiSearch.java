// Stand-in for the AMap SDK's keyword search: searches the POI file of the stubs (see PoiStore) and answers on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    static final int CODE_OK = 1000;
    static final int CODE_NO_SERVICE = 1804; // data file unreadable, as an unreachable server
    static final int CODE_BAD_PARAM = 1901;  // empty keyword

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        /**
         * Never called here; in the AMap SDK it answers searchPOIIdAsyn, which this stub lacks.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int size) { pageSize = size; }
        public void setPageNum(int num) { pageNum = num; }
        /**
         * The AMap Query also returns its city, category, page size and page number; this stub
         * exposes only the keyword.
         */
        public String getQueryString() { return keyword; }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /**
         * Unlike the AMap class, this stub gives no getters for the centre or radius.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The whole search, file reading included, runs on the main thread here; the AMap class
        // searches off the main thread and only reports on it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (query.keyword == null || query.keyword.trim().isEmpty()) {
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>()), CODE_BAD_PARAM);
                    return;
                }
                List<PoiStore.Row> rows = PoiStore.load();
                if (rows == null) {
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>()), CODE_NO_SERVICE);
                    return;
                }
                listener.onPoiSearched(new PoiResult(query, search(rows)), CODE_OK);
            }
        });
    }

    /**
     * Every word of the keyword must occur in the name, type or address. Inside a bound, matches
     * are sorted by distance from its centre; otherwise those in the query's city come first.
     */
    ArrayList<PoiItem> search(List<PoiStore.Row> rows) {
        String[] words = query.keyword.trim().toLowerCase().split("\\s+");
        final String city = trimCity(query.city);
        List<PoiStore.Row> hits = new ArrayList<>();
        for (PoiStore.Row row : rows) {
            String text = (row.name + " " + row.type + " " + row.address).toLowerCase();
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (!all) {
                continue;
            }
            if (query.type != null && !query.type.isEmpty() && !row.type.contains(query.type)) {
                continue;
            }
            if (bound != null && row.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius) {
                continue;
            }
            hits.add(row);
        }
        Collections.sort(hits, new Comparator<PoiStore.Row>() {
            @Override
            public int compare(PoiStore.Row a, PoiStore.Row b) {
                if (bound != null) {
                    double c = bound.center.getLatitude(), d = bound.center.getLongitude();
                    return Double.compare(a.distanceTo(c, d), b.distanceTo(c, d));
                }
                return Boolean.compare(!inCity(a, city), !inCity(b, city));
            }
        });
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < hits.size() && i < from + query.pageSize; i++) {
            page.add(hits.get(i).toPoiItem());
        }
        return page;
    }

    private static boolean inCity(PoiStore.Row row, String city) {
        return city.isEmpty() || trimCity(row.city).equals(city);
    }

    private static String trimCity(String city) {
        if (city == null) {
            return "";
        }
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
