// Stand-in for the AMap navigation SDK's AMapNavi: the one shared navigator. It plans a route as
// straight legs through the given points (great-circle lengths, time at a fixed speed, no toll),
// replays a planned route as simulated positions, and passes on the phone's GPS fixes. Every
// callback reaches the listeners on the main looper, after the call that caused it.
package com.amap.api.navi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    public static final int DrivingDefault = 0;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingNoExpressways = 3;
    public static final int DrivingFastestTime = 4;
    public static final int DrivingAvoidCongestion = 5;

    /** Error code given to onCalculateRouteFailure when a start or end point is missing. */
    private static final int ERROR_NO_POINTS = 1;
    /** Planning speeds in metres per second: 40 km/h driving, 5 km/h walking. */
    private static final double DRIVE_SPEED = 40 / 3.6;
    private static final double WALK_SPEED = 5 / 3.6;
    /** The simulation reports one position per second. */
    private static final long EMULATOR_STEP_MS = 1000;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath naviPath;
    /** Simulation speed in km/h. */
    private int emulatorSpeed = 60;
    private Runnable emulatorStep;
    private LocationListener gpsListener;

    private AMapNavi(Context context) {
        this.context = context;
    }

    /** One navigator per application. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Plans start, way points, end in that order; the strategy does not change a straight route. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
            List<NaviLatLng> wayPoints, int strategy) {
        if (from.isEmpty() || to.isEmpty()) {
            post(l -> l.onCalculateRouteFailure(ERROR_NO_POINTS));
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>(from);
        points.addAll(wayPoints);
        points.addAll(to);
        plan(points, DRIVE_SPEED);
        return true;
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            post(l -> l.onCalculateRouteFailure(ERROR_NO_POINTS));
            return false;
        }
        plan(Arrays.asList(from, to), WALK_SPEED);
        return true;
    }

    private void plan(List<NaviLatLng> points, double speed) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        naviPath = new AMapNaviPath(new ArrayList<NaviLatLng>(points), (int) Math.round(length),
                (int) Math.round(length / speed), 0);
        post(l -> l.onCalculateRouteSuccess());
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    /** GPS mode passes on GPS fixes; emulator mode moves along the planned path, if there is one. */
    public void startNavi(int mode) {
        stopEmulator();
        if (mode == GPSNaviMode) {
            startGPS();
            post(l -> l.onStartNavi(GPSNaviMode));
        } else if (mode == EmulatorNaviMode && naviPath != null) {
            post(l -> l.onStartNavi(EmulatorNaviMode));
            emulatorStep = new EmulatorStep(naviPath.getCoordList());
            handler.post(emulatorStep);
        }
    }

    public void startGPS() {
        if (gpsListener == null) {
            gpsListener = location -> deliver(l -> l.onLocationChange(new AMapNaviLocation(
                    new NaviLatLng(location.getLatitude(), location.getLongitude()))));
            LocationManager manager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener,
                    Looper.getMainLooper());
        }
    }

    public void stopGPS() {
        if (gpsListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    /** Ends any simulation and GPS forwarding and forgets the planned path. */
    public void destroy() {
        stopEmulator();
        stopGPS();
        naviPath = null;
    }

    private void stopEmulator() {
        if (emulatorStep != null) {
            handler.removeCallbacks(emulatorStep);
            emulatorStep = null;
        }
    }

    private void post(Consumer<AMapNaviListener> call) {
        handler.post(() -> deliver(call));
    }

    private void deliver(Consumer<AMapNaviListener> call) {
        for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
            call.accept(listener);
        }
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /**
     * Reports the point reached after each second at the simulation speed, interpolated along
     * the current leg, and ends with onEndEmulatorNavi once the last point has been reported.
     */
    private class EmulatorStep implements Runnable {
        private final List<NaviLatLng> points;
        private int leg = 0;
        private double onLeg = 0;

        EmulatorStep(List<NaviLatLng> points) {
            this.points = points;
        }

        @Override
        public void run() {
            NaviLatLng a = points.get(leg);
            NaviLatLng b = points.get(Math.min(leg + 1, points.size() - 1));
            double legLength = distance(a, b);
            double f = legLength > 0 ? Math.min(1, onLeg / legLength) : 1;
            final NaviLatLng at = new NaviLatLng(
                    a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
            deliver(l -> l.onLocationChange(new AMapNaviLocation(at)));

            if (leg >= points.size() - 2 && f >= 1) {
                emulatorStep = null;
                deliver(l -> l.onEndEmulatorNavi());
                return;
            }
            onLeg += emulatorSpeed / 3.6 * EMULATOR_STEP_MS / 1000;
            while (leg < points.size() - 2 && onLeg >= distance(points.get(leg), points.get(leg + 1))) {
                onLeg -= distance(points.get(leg), points.get(leg + 1));
                leg++;
            }
            handler.postDelayed(this, EMULATOR_STEP_MS);
        }
    }
}
