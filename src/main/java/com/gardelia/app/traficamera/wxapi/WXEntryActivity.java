/*
 * Empty subclass; all behavior is inherited from WXCallbackActivity.
 */
package com.gardelia.app.traficamera.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
