// Stand-in for the AMap navigation SDK's AMapNaviInfo: the type of the guidance update that
// AMapNaviListener.onNaviInfoUpdated receives. The app reads nothing from it.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
