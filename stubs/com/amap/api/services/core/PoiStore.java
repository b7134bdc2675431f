// Stand-in data source for the AMap search servers: reads the small POI file shipped with the stubs (no SDK counterpart).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The file is CSV with a header line: id,name,type,address,province,city,district,lat,lng.
 * Its path is the system property "amap.poi.file", by default stubs/com/amap/api/services/pois.csv
 * under the working directory; failing that, the resource com/amap/api/services/pois.csv on the
 * class path. The file is read on each query, so edits show at once.
 */
public class PoiStore {
    public static final String PROPERTY = "amap.poi.file";
    public static final String DEFAULT_PATH = "stubs/com/amap/api/services/pois.csv";

    public static class Row {
        public final String id, name, type, address, province, city, district;
        public final double lat, lng;

        Row(String[] f) {
            id = f[0]; name = f[1]; type = f[2]; address = f[3];
            province = f[4]; city = f[5]; district = f[6];
            lat = Double.parseDouble(f[7]);
            lng = Double.parseDouble(f[8]);
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(lat, lng), name, address);
            item.cityName = city;
            return item;
        }

        public double distanceTo(double latitude, double longitude) {
            return distance(lat, lng, latitude, longitude);
        }
    }

    /** All rows, or null when the file cannot be read. */
    public static List<Row> load() {
        InputStream in = null;
        try {
            File f = new File(System.getProperty(PROPERTY, DEFAULT_PATH));
            if (f.isFile()) {
                in = new FileInputStream(f);
            } else {
                in = PoiStore.class.getClassLoader().getResourceAsStream("com/amap/api/services/pois.csv");
            }
            if (in == null) {
                return null;
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Row> rows = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null && line.startsWith("#")) {
            } // the file's note, then the header
            while ((line = r.readLine()) != null) {
                String[] f2 = line.split(",", -1);
                if (f2.length >= 9) {
                    rows.add(new Row(f2));
                }
            }
            return rows;
        } catch (IOException | NumberFormatException e) {
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
        }
    }

    /** The row nearest to the point, or null when there is none. */
    public static Row nearest(double lat, double lng) {
        List<Row> rows = load();
        Row best = null;
        if (rows != null) {
            for (Row row : rows) {
                if (best == null || row.distanceTo(lat, lng) < best.distanceTo(lat, lng)) {
                    best = row;
                }
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
