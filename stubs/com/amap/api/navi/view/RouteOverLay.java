// Stand-in for the AMap navigation SDK's RouteOverLay: shows a planned route on a map as a start
// marker ("起点") and an end marker ("终点"), and moves the camera so the whole route is in view.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private final List<Marker> markers = new ArrayList<Marker>();

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    public void addToMap() {
        List<NaviLatLng> points = path.getCoordList();
        markers.add(map.addMarker(new MarkerOptions().position(toLatLng(points.get(0))).title("起点")));
        markers.add(map.addMarker(new MarkerOptions()
                .position(toLatLng(points.get(points.size() - 1))).title("终点")));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Centres the camera on the route's bounding box, at the largest zoom (3 to 19) at which a
     * span of about 512 pixels holds it. Does nothing without a route.
     */
    public void zoomToSpan() {
        if (path == null) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (NaviLatLng p : path.getCoordList()) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        double span = Math.max(north - south, east - west);
        float zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(720 / span) / Math.log(2))));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((south + north) / 2, (west + east) / 2), zoom));
    }

    private static LatLng toLatLng(NaviLatLng p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
