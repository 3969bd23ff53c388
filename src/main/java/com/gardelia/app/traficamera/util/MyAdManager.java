/*
 * Decides whether ads may be shown, and places banner and interstitial ads through the ad SDK.
 * Init must run first. It keeps the application context and configures the SDK and interstitial
 * auto-close. When a network is up, it also requests two online parameters whose callbacks set the
 * on/off flag and the network mode. isOn combines that static state with the current connection
 * type, and loadAdBar and ShowSpotAd check it before showing anything.
 */
package com.gardelia.app.traficamera.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardelia.app.traficamera.R;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.dev.OnlineConfigCallBack;
import net.youmi.android.spot.SpotManager;

import tdz.android.Utils;

public class MyAdManager {
	private final static String KEY_AD_SWITCH = "power";
	private final static String KEY_AD_MODE = "mode";
	
	private final static String MODE_DEFAULT = "wifi";
	private final static String MODE_WIFI_ONLY = "wifi";
	private final static String MODE_NONE = "none";
	private final static String MODE_ALWAYS = "always";

	private static final String TAG = MyAdManager.class.getName();
	/**
	 * Set by the online-config callback; isOn reads it only when there is no context or no
	 * network.
	 */
	private static boolean adTurnON = false;
	private static String mode = MODE_WIFI_ONLY; // mode can be "wifi", "none", "always"
	private static AdManager adManager = null;
	/**
	 * Stays null until Init; while null, isOn falls back to adTurnON alone.
	 */
	private static Context appContext = null;
	
	/**
	 * One instance handles the answers for both requested keys; the key argument tells which
	 * parameter arrived.
	 */
	private static class AdOnlineConfigListener implements OnlineConfigCallBack {
		@Override
		public void onGetOnlineConfigSuccessful(String key, String value) {
			if (key == null) {
				Log.e(TAG, "Invalid key");
			}
			else {

				if (value != null) {
					// Trimming first lets padded values such as " on " still match in parseValue
					// and setMode.
					value = value.trim();
				}
				// 获取在线参数成功时，会返回参数的key与value， 根据key来判断是什么参数
				if (key.equals(KEY_AD_MODE)) {
					setMode(value);

				} else if (key.equals(KEY_AD_SWITCH)) {
					adTurnON = parseValue(value);
				}
			}
		}

		@Override
		public void onGetOnlineConfigFailed(String key) {
			Log.e("AD", "Failed to get online parameter:" + key);
		}
	}
	
	
	/**
	 * Get if AD is on
	 */
	public synchronized static boolean isOn(){
		boolean rst=false;
		
		if (appContext==null){
			rst = adTurnON;
		}
		else{
			// A result of -1 means no connection; any other value is compared against the
			// ConnectivityManager type constants below.
			int netType = Utils.getConnectedType(appContext);
			switch (netType) {
			case -1:
				// no network connection
				rst = adTurnON;
				break;
			// On WiFi the on/off flag is ignored: mode "wifi" or "always" shows ads, while mode
			// "none" gives false.
			case ConnectivityManager.TYPE_WIFI:
				rst = getMode().equals(MODE_ALWAYS) || getMode().equals(MODE_WIFI_ONLY);
				break;
			// Mobile data shows ads only under "always"; any connection type not listed gives
			// false.
			case ConnectivityManager.TYPE_MOBILE:
				rst = getMode().equals(MODE_ALWAYS);
				break;
			default:
				rst = false;
			}
		}
		
		return rst;
	}

	/**
	 *  开启广告显示或关闭广告显示<br/>
	 *  用value值来判定：ON 或 YES 为开启，其余为关闭
	 */
	@SuppressLint("DefaultLocale")
	private synchronized static boolean parseValue(String value) {
		boolean rst = false;
		
		// Matching ignores case: "on", "Yes" and "YES" all give true, while null or any other text
		// gives false.
		if (value==null)
			rst = false;
		else if (value.toUpperCase().equals("ON") || value.toUpperCase().equals("YES"))
			rst = true;
		else
			rst = false;
		
		return rst;
	}
	
	private synchronized static void updateSettings(Context context){
			// -1: no network connection
			if (Utils.getConnectedType(context) != -1){
				try {
					// This exception is caught and logged below, so calling before Init only
					// leaves a log entry.
					if (adManager==null)
						throw new NullPointerException("MyAdManager.Init() must be called at first");
					AdOnlineConfigListener onlineConfigHander = new AdOnlineConfigListener();
					adManager.asyncGetOnlineConfig(KEY_AD_SWITCH, onlineConfigHander);
					adManager.asyncGetOnlineConfig(KEY_AD_MODE, onlineConfigHander);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				
			}
	}
	
	/**
	 * A initialized method must be called at first
	 */
	synchronized public static void Init(Activity activity){
    	// Only the first call does any work; later calls return at once because adManager is
    	// already set.
    	if (adManager==null){
    		// Only the application context is kept.
    		MyAdManager.appContext = activity.getApplicationContext();
            // 初始化广告
            
    		adManager = AdManager.getInstance(activity);
            adManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
            
            // 插屏广告：自动关闭
            SpotManager.getInstance(activity).setAutoCloseSpot(true);
            // Interstitials close themselves after 5000 ms.
            SpotManager.getInstance(activity).setCloseTime(5000);
            
            // 允许 SDK 收集用户信息
            adManager.setUserDataCollect(true);
            
            // 关闭 SDK 日志
            adManager.setEnableDebugLog(false);
            
            // 获取在线参数配置
            updateSettings(activity);
            
           // 预加载插屏资源
            SpotManager.getInstance(activity).loadSpotAds();
    	}
	}
    
    public static void loadAdBar(Activity activity){
    	loadAdBar(activity, null);
    }

    /**
     * 设置和显示 横幅广告 / 普通广告<br/>
     *  Note:  FIT_SCREEN 全动态定义尺寸，充满全屏
     */
	public static void loadAdBar(Activity activity, LinearLayout adBar) {
    	if (MyAdManager.isOn()){
    	    // 生成一个作为子窗口使用的所见即所得排布 Layout 控件
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    		
            // FIT_SCREEN 全动态定义尺寸，充满全屏
            AdView adView = new AdView(activity, AdSize.FIT_SCREEN);
    
            // A view with id adLayout in the activity takes precedence over the adBar argument;
            // when neither exists, the exception below is thrown, but only while ads are on.
            View adLayoutPtr = activity.findViewById(R.id.adLayout);
            if (adLayoutPtr != null){
            	LinearLayout adLayout = (LinearLayout) adLayoutPtr;
            	adLayout.addView(adView);
            }
            else if (adBar != null){
            	adBar.addView(adView);
            }
            else{
            	throw new IllegalArgumentException("Can not find adLayout view");
            }
    	}
	}

	public static void ShowSpotAd(Activity activity) {
		// Any failure while showing the interstitial is swallowed, so callers never see it.
		try{
	    	if (MyAdManager.isOn()){
				SpotManager.getInstance(activity).showSpotAds(activity);
			}
		}
		catch(Exception e){}
	}

	public static String getMode() {
		return mode;
	}

	/**
	 * Set AD mode (case-insensitive): 
	 * none:				no AD on mobile or WiFi networks;
	 * always: 				show AD on mobile and WiFi networks;
	 * wifi(default):		show AD on WiFi only;
	 * other values are stored too, with a warning.
	 * @param mode
	 */
	public static void setMode(String mode) {
		// Lowercasing first makes input such as "WIFI" match the lowercase constants.
		if (mode!=null)
			mode = mode.toLowerCase();
		
		// Null or empty input is logged and leaves the current mode unchanged.
		if (mode==null || mode.length()==0){
			Log.e(TAG, "Null argument for mode");
		}
		else if (MODE_WIFI_ONLY.equals(mode)){
			MyAdManager.mode = mode;
			Log.i(TAG, "AD mode = " + mode);
		}
		else if (MODE_NONE.equals(mode)){
			MyAdManager.mode = mode;
		}
		else{
			MyAdManager.mode = mode;
			Log.w(TAG, "Unknown AD mode:" + mode);
		}

	}
}
