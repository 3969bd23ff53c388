// Stand-in for the AMap navigation SDK's AMapNaviViewOptions: the display and guidance options
// an AMapNaviView is given.
package com.amap.api.navi;

/**
 * Most flags here are only stored and have no getter, so night mode, rerouting and traffic or
 * camera updates change nothing, whereas the SDK's view acts on them.
 */
public class AMapNaviViewOptions {
    private boolean settingMenuEnabled;
    private boolean naviNight;
    private boolean reCalculateRouteForYaw;
    private boolean reCalculateRouteForTrafficJam;
    private boolean trafficInfoUpdateEnabled;
    private boolean cameraInfoUpdateEnabled;
    private boolean screenAlwaysBright;
    private int naviViewTopic;

    public boolean isSettingMenuEnabled() {
        return settingMenuEnabled;
    }

    public void setSettingMenuEnabled(boolean settingMenuEnabled) {
        this.settingMenuEnabled = settingMenuEnabled;
    }

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public void setReCalculateRouteForYaw(boolean reCalculateRouteForYaw) {
        this.reCalculateRouteForYaw = reCalculateRouteForYaw;
    }

    public void setReCalculateRouteForTrafficJam(boolean reCalculateRouteForTrafficJam) {
        this.reCalculateRouteForTrafficJam = reCalculateRouteForTrafficJam;
    }

    public void setTrafficInfoUpdateEnabled(boolean trafficInfoUpdateEnabled) {
        this.trafficInfoUpdateEnabled = trafficInfoUpdateEnabled;
    }

    public void setCameraInfoUpdateEnabled(boolean cameraInfoUpdateEnabled) {
        this.cameraInfoUpdateEnabled = cameraInfoUpdateEnabled;
    }

    public boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }

    public void setScreenAlwaysBright(boolean screenAlwaysBright) {
        this.screenAlwaysBright = screenAlwaysBright;
    }

    public void setNaviViewTopic(int naviViewTopic) {
        this.naviViewTopic = naviViewTopic;
    }
}
