// Stand-in for the AMap SDK's navigation engine: computes drive routes from the given points and steps guidance along them on a Handler timer.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    // strategyConvert flags
    static final int CONGESTION = 1, AVOID_HIGHSPEED = 2, COST = 4, HIGHSPEED = 8, MULTIPLE = 16;
    // onCalculateRouteFailure codes
    static final int ERROR_START = 3, ERROR_END = 6;
    // guide icons
    static final int ICON_LEFT = 2, ICON_RIGHT = 3, ICON_LEFT_FRONT = 4, ICON_RIGHT_FRONT = 5,
            ICON_LEFT_BACK = 6, ICON_RIGHT_BACK = 7, ICON_TURN_AROUND = 8, ICON_STRAIGHT = 9,
            ICON_ARRIVE = 15, ICON_START = 100, ICON_END = 101;
    static final long TICK_MS = 1000;
    static final int ARRIVE_METERS = 30;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final LinkedHashMap<Integer, AMapNaviPath> paths = new LinkedHashMap<>();
    private int selectedId = -1;
    private AMapCarInfo carInfo;
    private int emulatorSpeed = 60;

    private boolean navigating;
    private int naviMode;
    private double travelled;
    private int lastStep;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private AMapNavi(Context context) {
        this.context = context;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public int strategyConvert(boolean congestion, boolean avoidHighspeed, boolean cost,
                               boolean highspeed, boolean multipleRoute) {
        return (congestion ? CONGESTION : 0) | (avoidHighspeed ? AVOID_HIGHSPEED : 0)
                | (cost ? COST : 0) | (highspeed ? HIGHSPEED : 0) | (multipleRoute ? MULTIPLE : 0);
    }

    /**
     * Accepts the request when a start and an end are given, and answers on the main looper.
     * The first route runs straight through the given points; with the multiple-route flag and no
     * way points, two more turn once at a corner (north/south first, then east/west first).
     * Lengths come from the coordinates, times from an average speed of 45 km/h (60 preferring
     * highways, 35 avoiding them, four fifths of that for a truck).
     */
    public boolean calculateDriveRoute(final List<NaviLatLng> from, final List<NaviLatLng> to,
                                       final List<NaviLatLng> wayPoints, final int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        // Routes here are made locally from straight segments between the given points, with no
        // road data. The SDK plans them along the road network. As in the SDK, the result still
        // reaches the listeners later, not inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                NaviLatLng s = from.get(0), e = to.get(0);
                if (!valid(s) || !valid(e)) {
                    for (AMapNaviListener l : listeners) {
                        l.onCalculateRouteFailure(valid(s) ? ERROR_END : ERROR_START);
                    }
                    return;
                }
                List<List<NaviLatLng>> lines = new ArrayList<>();
                List<NaviLatLng> direct = new ArrayList<>();
                direct.add(s);
                if (wayPoints != null) {
                    direct.addAll(wayPoints);
                }
                direct.add(e);
                lines.add(direct);
                if ((strategy & MULTIPLE) != 0 && (wayPoints == null || wayPoints.isEmpty())) {
                    addCornerRoute(lines, s, new NaviLatLng(e.getLatitude(), s.getLongitude()), e);
                    addCornerRoute(lines, s, new NaviLatLng(s.getLatitude(), e.getLongitude()), e);
                }
                double speed = (strategy & HIGHSPEED) != 0 ? 60 : (strategy & AVOID_HIGHSPEED) != 0 ? 35 : 45;
                if (carInfo != null && carInfo.isTruck()) {
                    speed = speed * 4 / 5;
                }
                paths.clear();
                int[] ids = new int[lines.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = i;
                    paths.put(i, buildPath(lines.get(i), speed));
                }
                selectedId = 0;
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess(ids);
                }
            }
        });
        return true;
    }

    private static boolean valid(NaviLatLng p) {
        return Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && (p.getLatitude() != 0 || p.getLongitude() != 0);
    }

    private static void addCornerRoute(List<List<NaviLatLng>> lines, NaviLatLng s, NaviLatLng corner, NaviLatLng e) {
        // a corner on top of either end would just repeat the direct route
        if (dist(s, corner) < 50 || dist(corner, e) < 50) {
            return;
        }
        List<NaviLatLng> line = new ArrayList<>();
        line.add(s);
        line.add(corner);
        line.add(e);
        lines.add(line);
    }

    static AMapNaviPath buildPath(List<NaviLatLng> points, double speedKmh) {
        List<AMapNaviStep> steps = new ArrayList<>();
        List<AMapNaviGuide> guides = new ArrayList<>();
        guides.add(new AMapNaviGuide("起点", 0, ICON_START));
        int total = 0;
        double lastBearing = 0;
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1), b = points.get(i);
            int len = (int) Math.round(dist(a, b));
            if (len < 1) {
                continue;
            }
            double bearing = bearing(a, b);
            int icon = steps.isEmpty() ? ICON_STRAIGHT : turnIcon(bearing - lastBearing);
            steps.add(new AMapNaviStep(a, b, len));
            guides.add(new AMapNaviGuide("向" + direction(bearing) + "行驶", len, icon));
            total += len;
            lastBearing = bearing;
        }
        guides.add(new AMapNaviGuide("终点", 0, ICON_END));
        int time = (int) Math.round(total / (speedKmh / 3.6));
        return new AMapNaviPath(steps, guides, total, time);
    }

    static double dist(NaviLatLng a, NaviLatLng b) {
        return PoiStore.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** Initial bearing from a to b, degrees clockwise from north, 0..360. */
    static double bearing(NaviLatLng a, NaviLatLng b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String direction(double bearing) {
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    /** Icon for a change of heading; positive turns right. */
    static int turnIcon(double change) {
        double d = ((change % 360) + 540) % 360 - 180;
        double a = Math.abs(d);
        if (a < 20) return ICON_STRAIGHT;
        if (a < 60) return d > 0 ? ICON_RIGHT_FRONT : ICON_LEFT_FRONT;
        if (a < 120) return d > 0 ? ICON_RIGHT : ICON_LEFT;
        if (a < 170) return d > 0 ? ICON_RIGHT_BACK : ICON_LEFT_BACK;
        return ICON_TURN_AROUND;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedId);
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        selectedId = id;
        return true;
    }

    public List<AMapNaviGuide> getNaviGuideList() {
        AMapNaviPath path = getNaviPath();
        return path == null ? null : path.getGuideList();
    }

    /** GPS guidance reads the last known location each tick, so there is nothing to switch on. */
    public boolean startGPS() {
        return true;
    }

    /** Guides along the selected route: the emulator drives at the emulator speed, GPS mode follows the last known location. */
    public boolean startNavi(int mode) {
        if (getNaviPath() == null) {
            return false;
        }
        stopNavi();
        navigating = true;
        naviMode = mode;
        travelled = 0;
        lastStep = -1;
        for (AMapNaviListener l : listeners) {
            l.onStartNavi(mode);
        }
        handler.post(tick);
        return true;
    }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AMapNaviPath path = getNaviPath();
            if (!navigating || path == null) {
                return;
            }
            List<AMapNaviStep> steps = path.getSteps();
            int total = path.getAllLength();
            float speed = 0;
            if (naviMode == EmulatorNaviMode) {
                travelled = Math.min(total, travelled + emulatorSpeed / 3.6 * TICK_MS / 1000);
                speed = emulatorSpeed;
            } else {
                Location fix = lastKnownLocation();
                if (fix != null) {
                    // GPS mode here only snaps the fix onto the selected route and never plans
                    // again. onReCalculateRouteForYaw is never sent, unlike the SDK, which
                    // recalculates when the driver leaves the route.
                    travelled = project(steps, fix.getLatitude(), fix.getLongitude());
                    speed = fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0;
                }
            }
            int pathRemain = (int) Math.round(total - travelled);
            if (!steps.isEmpty()) {
                reportProgress(path, speed, pathRemain);
            }
            // Way points only become extra segment ends here, so onArrivedWayPoint is never sent,
            // unlike the SDK, which reports each way point as it is reached.
            if (steps.isEmpty() || pathRemain <= (naviMode == EmulatorNaviMode ? 0 : ARRIVE_METERS)) {
                navigating = false;
                for (AMapNaviListener l : listeners) {
                    l.onArriveDestination();
                    if (naviMode == EmulatorNaviMode) {
                        l.onEndEmulatorNavi();
                    }
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * Guidance here reports only position, heading, speed, distances and one text per step. The
     * lane, cross and camera callbacks of the listener interface are never called, though the SDK
     * sends them during guidance.
     */
    private void reportProgress(AMapNaviPath path, float speed, int pathRemain) {
        List<AMapNaviStep> steps = path.getSteps();
        List<AMapNaviGuide> guides = path.getGuideList();
        int idx = 0;
        double start = 0;
        while (idx < steps.size() - 1 && start + steps.get(idx).getLength() <= travelled) {
            start += steps.get(idx).getLength();
            idx++;
        }
        AMapNaviStep step = steps.get(idx);
        double t = Math.max(0, Math.min(1, (travelled - start) / step.getLength()));
        NaviLatLng pos = new NaviLatLng(
                step.getFrom().getLatitude() + t * (step.getTo().getLatitude() - step.getFrom().getLatitude()),
                step.getFrom().getLongitude() + t * (step.getTo().getLongitude() - step.getFrom().getLongitude()));
        int stepRemain = (int) Math.round(start + step.getLength() - travelled);
        // guides[0] is the start, so step i is guides[i + 1] and the next manoeuvre is guides[i + 2]
        boolean last = idx == steps.size() - 1;
        int icon = last ? ICON_ARRIVE : guides.get(idx + 2).getIconType();
        String nextRoad = last ? "终点" : guides.get(idx + 2).getName();
        if (idx != lastStep) {
            lastStep = idx;
            AMapNaviGuide g = guides.get(idx + 1);
            String text = (idx == 0 ? "开始导航，" : "") + g.getName() + distanceText(g.getLength());
            for (AMapNaviListener l : listeners) {
                l.onGetNavigationText(1, text);
            }
        }
        AMapNaviLocation loc = new AMapNaviLocation(pos, (float) bearing(step.getFrom(), step.getTo()), speed);
        NaviInfo info = new NaviInfo(icon, stepRemain, pathRemain, nextRoad);
        for (AMapNaviListener l : listeners) {
            l.onLocationChange(loc);
            l.onNaviInfoUpdate(info);
        }
    }

    static String distanceText(int meters) {
        return meters < 1000 ? meters + "米" : Math.round(meters / 100.0) / 10.0 + "公里";
    }

    /** Distance along the route of the route point nearest to the given position. */
    static double project(List<AMapNaviStep> steps, double lat, double lng) {
        double best = Double.MAX_VALUE, along = 0, start = 0;
        for (AMapNaviStep s : steps) {
            // local flat metres around the step's start
            double k = Math.cos(Math.toRadians(s.getFrom().getLatitude())) * 111320;
            double bx = (s.getTo().getLongitude() - s.getFrom().getLongitude()) * k;
            double by = (s.getTo().getLatitude() - s.getFrom().getLatitude()) * 110540;
            double px = (lng - s.getFrom().getLongitude()) * k;
            double py = (lat - s.getFrom().getLatitude()) * 110540;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double dx = px - t * bx, dy = py - t * by;
            double d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                along = start + t * s.getLength();
            }
            start += s.getLength();
        }
        return along;
    }

    private Location lastKnownLocation() {
        return AMapLocationClient.lastKnownLocation(context);
    }
}
