// Stand-in for the AMap navigation SDK's AMapNaviLocation: a position the navigator reports to
// its listeners (a GPS fix or a simulated point on the route).
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }

    public NaviLatLng getCoord() {
        return coord;
    }
}
