// Stand-in for the AMap navigation SDK's AMapNaviViewListener: what AMapNaviView's controls
// report.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();
}
