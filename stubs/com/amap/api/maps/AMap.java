// Stand-in for the AMap SDK's AMap: the controller of a MapView. It keeps the markers, the
// listeners and the camera, places the markers on a plain Mercator scale around the camera, turns
// taps into marker or map clicks, and shows a marker's info window by putting the
// InfoWindowAdapter's view into the MapView; a click on that view goes to the
// OnInfoWindowClickListener.
package com.amap.api.maps;

import android.graphics.Canvas;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    // Like AMap, the map starts over central Beijing.
    private LatLng cameraTarget = new LatLng(39.9087, 116.3975);
    private float cameraZoom = 10;
    private Marker infoWindowMarker;
    private View infoWindow;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    void mapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationType(int type) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Called by MapView: draws each placed marker around the camera target (Mercator scale). */
    void drawMarkers(Canvas canvas, int width, int height) {
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p != null) {
                marker.draw(canvas, screenX(p, width), screenY(p, height));
            }
        }
    }

    /**
     * Called by MapView on a tap at (x, y): the top-most marker whose icon is there is clicked,
     * and unless the listener consumes the click its info window opens; elsewhere the map is
     * clicked at the point under the tap.
     */
    void tap(float x, float y, int width, int height) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            LatLng p = marker.getPosition();
            if (p != null && marker.isHit(x - screenX(p, width), y - screenY(p, height))) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            double lat = cameraTarget.latitude - (y - height / 2f) / latitudeScale();
            double lng = cameraTarget.longitude + (x - width / 2f) / pixelsPerDegree();
            mapClickListener.onMapClick(new LatLng(lat, lng));
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, cameraZoom) / 360;
    }

    private double latitudeScale() {
        return pixelsPerDegree() / Math.cos(Math.toRadians(cameraTarget.latitude));
    }

    private float screenX(LatLng p, int width) {
        return (float) (width / 2f + (p.longitude - cameraTarget.longitude) * pixelsPerDegree());
    }

    private float screenY(LatLng p, int height) {
        return (float) (height / 2f - (p.latitude - cameraTarget.latitude) * latitudeScale());
    }

    /** Called by Marker.showInfoWindow: one info window at a time, from the adapter. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(infoWindowMarker);
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindowMarker = marker;
        infoWindow = view;
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            mapView.removeView(infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }
}
