// Stand-in for the AMap navigation SDK's AMapNaviPath: a planned route, its points in order
// (start, way points, end), its length in metres, its time in seconds and its toll in yuan.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;
    private final int tollCost;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime, int tollCost) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
        this.tollCost = tollCost;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public int getTollCost() {
        return tollCost;
    }
}
