// Stand-in for the Youmi ad SDK's AdManager: there is no ad server and no online config here, so
// init and the switches have nothing to set, and each online config request is answered
// onGetOnlineConfigFailed (posted to the main looper).
package net.youmi.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.youmi.android.dev.OnlineConfigCallBack;

public class AdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean isTestModel) {
    }

    public void setUserDataCollect(boolean collect) {
    }

    public void setEnableDebugLog(boolean enable) {
    }

    public void asyncGetOnlineConfig(final String key, final OnlineConfigCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onGetOnlineConfigFailed(key);
            }
        });
    }
}
