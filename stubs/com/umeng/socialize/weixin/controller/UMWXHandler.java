// Stand-in for the Umeng social SDK's UMWXHandler: the WeChat (or WeChat Moments) platform
// handler. Adding it registers nothing here: the system share chooser lists every app that
// takes text, WeChat among them when it is installed.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
