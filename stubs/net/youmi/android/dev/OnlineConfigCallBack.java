// Stand-in for the Youmi ad SDK's OnlineConfigCallBack: the answer to an online config request.
package net.youmi.android.dev;

public interface OnlineConfigCallBack {
    void onGetOnlineConfigSuccessful(String key, String value);

    void onGetOnlineConfigFailed(String key);
}
