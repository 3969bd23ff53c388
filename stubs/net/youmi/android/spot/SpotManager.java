// Stand-in for the Youmi ad SDK's SpotManager (full-screen spot ads): there are no spot ads here,
// so loading and showing show nothing.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
    private static SpotManager instance;

    private SpotManager() {
    }

    public static synchronized SpotManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpotManager();
        }
        return instance;
    }

    public void setAutoCloseSpot(boolean autoClose) {
    }

    public void setCloseTime(long millis) {
    }

    public void loadSpotAds() {
    }

    public void showSpotAds(Context context) {
    }

    public void unregisterSceenReceiver() {
    }
}
