/*
 * Caches the user's preference switches, nickname and a device identifier in static fields for use
 * across the app. update(Activity) fills every field and then sets the loaded flag. The
 * synchronized getters call checkUpdate, which only logs an error when update has not run, and
 * then return whatever the fields hold. Before update they therefore return false or null. Device
 * model and OS release are read directly from Build on each call.
 */
package com.gardelia.app.traficamera.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.gardelia.app.traficamera.R;

import java.lang.reflect.Method;

/**
 * Static holder for configuration data read from SharedPreferences.
 * update() must be called before any other method in this class.
 *
 */
public class ConfigReader {
	public final static String URL_BASE = "http://tramera.example:8080/tramera";
		
	public final static int CONNECTION_TIMEOUT = 6000; 	// milliseconds, time out for HttpConnection
	private static boolean loaded = false;
	/**
	 * Not final, and empty until update() replaces it with the localized default nickname
	 * resource.
	 */
	public static String DEFAULT_NICKNAME = "";				// It will be replaced by string value from R.strings

	private static boolean showCameras;
	private static boolean receiveNotifications;
	private static boolean speakCameras;
	private static String deviceId;
	private static String nickname;
	
	private ConfigReader(){
		
	}
	
	private static void checkUpdate(){
		if (!loaded){
			Log.e("ConfigReader", "ConfigReader is not initialized by calling update( ) method");
		}
	}

	public static String getServerUrl(){
		return URL_BASE;
	}
	
	public static synchronized void update(Activity activity){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);		
		nickname = settings.getString("nickname", null);
		deviceId = getDeviceId(activity);
		DEFAULT_NICKNAME = activity.getString(R.string.pref_default_nickname);
		// Only when no nickname was saved: a device id whose hashCode is 12345 yields the default
		// text followed by "-12345"; a negative hash gives a second dash.
		if (nickname==null){
			nickname = DEFAULT_NICKNAME + "-" + deviceId.hashCode();	
		}
		
		// Each switch defaults to true when its key has never been stored.
		showCameras = settings.getBoolean("show_cameras", true);
		receiveNotifications = settings.getBoolean("notifications_new_message", true);	
		speakCameras = settings.getBoolean("speak_cameras", true);
		loaded = true;
	}
	
	public static synchronized boolean isShowCameras(){
		checkUpdate();
		return showCameras;
	}
	
	public static synchronized boolean isReceiveNotifications(){
		checkUpdate();
		return receiveNotifications;
	}
	
	public static synchronized boolean isSpeakCameras(){
		checkUpdate();
		return speakCameras;
	}
	
	public static synchronized String getNickname(){
		checkUpdate();
		return nickname;
	}
	
///////////////////////////////////////////////////////////////////////////
	
	public static String getDeviceId(){
		// Not synchronized and not checked against the loaded flag; returns null until update()
		// has run.
		return deviceId;
	}
	
	// Uses ANDROID_ID, falling back to the ro.serialno system property, then "unknown".
	private static synchronized String getDeviceId(Activity activity){
		String serierno = null; // 获取设备序列号

		serierno = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		if (serierno == null) {  
	        try {  
	            // Reflection reaches SystemProperties.get(key, default); any failure is swallowed,
	            // and the null check below then supplies "unknown".
	            Class<?> c = Class.forName("android.os.SystemProperties");  
	            Method get = c.getMethod("get", String.class, String.class );  
	            serierno = (String)(get.invoke(c, "ro.serialno", "unknown" ));  
	        } catch (Exception ignored) {  
	        }  
		} 
		
		if (serierno==null)
			serierno = "unknown";
		
		return serierno;
	}
	
	/**
	 * 获取手机型号
	 * @return Build.MODEL 手机名称
	 */
	public static String getTermModel(){
		return Build.MODEL;
	}

	/**
	 * 获取操作系统版本
	 * @return Build.VERSION.RELEASE 操作系统名称
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
}
