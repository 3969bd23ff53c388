// Stand-in for the AMap location SDK's LocationManagerProxy: forwards the fixes of Android's
// LocationManager network provider, and with setGpsEnable(true) of its GPS provider too, to
// AMapLocationListeners as AMapLocation, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final List<Forwarder> forwarders = new ArrayList<Forwarder>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One proxy per application. */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    /** The AMap network provider is Android's network provider; another name is Android's own. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        // Here the AMap network provider is served by Android's network provider, whereas the AMap
        // SDK locates through its own network positioning service.
        request(LocationProviderProxy.AMapNetwork.equals(provider)
                ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, listener);
        if (gpsEnable) {
            request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
        }
    }

    /** Turning GPS on also adds GPS fixes for the requests made before. */
    public void setGpsEnable(boolean enable) {
        if (enable && !gpsEnable) {
            for (Forwarder f : new ArrayList<Forwarder>(forwarders)) {
                request(LocationManager.GPS_PROVIDER, f.minTime, f.minDistance, f.target);
            }
        }
        gpsEnable = enable;
    }

    public void removeUpdates(AMapLocationListener listener) {
        for (Forwarder f : new ArrayList<Forwarder>(forwarders)) {
            if (f.target == listener) {
                locationManager.removeUpdates(f);
                forwarders.remove(f);
            }
        }
    }

    public void destory() {
        for (Forwarder f : forwarders) {
            locationManager.removeUpdates(f);
        }
        forwarders.clear();
        synchronized (LocationManagerProxy.class) {
            instance = null;
        }
    }

    private void request(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        Forwarder f = new Forwarder(listener, minTime, minDistance);
        forwarders.add(f);
        locationManager.requestLocationUpdates(provider, minTime, minDistance, f,
                Looper.getMainLooper());
    }

    private static class Forwarder implements LocationListener {
        final AMapLocationListener target;
        final long minTime;
        final float minDistance;

        Forwarder(AMapLocationListener target, long minTime, float minDistance) {
            this.target = target;
            this.minTime = minTime;
            this.minDistance = minDistance;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(new AMapLocation(location));
        }
    }
}
