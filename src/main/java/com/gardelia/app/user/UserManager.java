/*
 * Records app usage by gathering the package name, version, a function name (the activity class
 * name unless one is given), location and device details, then sending them to the trace service
 * on a new thread. Every overload ends in the String-based trace, which returns 0 unless it
 * throws, so callers never learn whether the send worked.
 */
package com.gardelia.app.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;

public abstract class UserManager {
	
	protected final static String TAG = UserManager.class.getName();
	
	public static int trace(Activity activity){
		// Passes 0, 0 as the location and null model and OS version.
		return trace(activity, 0, 0, null, null);
	}
	
	public static int trace(Activity activity, double latitude, double longtitude){
		return trace(activity, latitude, longtitude, null, null);
	}
	
	public static int trace(Activity activity, String function, double latitude, double longtitude, String termModel, String osVersion){
		int ret = 0;
		try{
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// A failed package lookup is swallowed and 0 is returned without tracing.
			ret = trace(pi.packageName, function, pi.versionName, latitude, longtitude, termModel, osVersion);
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return ret;
	}
	
	public static int trace(Fragment fragment, double latitude, double longtitude){
		return trace(fragment.getActivity(), latitude, longtitude, null, null);
	}
	
	public static int trace(Fragment fragment, double latitude, double longtitude, String termModel, String osVersion){
		return trace(fragment.getActivity(), latitude, longtitude, termModel, osVersion);
	}
	
	public static int trace(Activity activity, double latitude, double longtitude, String termModel, String osVersion){
		int ret = 0;
		try{
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			ret = trace(pi.packageName, activity.getClass().getName(), pi.versionName, latitude, longtitude, termModel, osVersion);;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return ret;
	}
	
	public static int trace(String appName, String function, String version, double latitude, double longtitude, String termModel, String osVersion){
		// Thrown before the try, so it reaches callers of every overload, which catch only
		// NameNotFoundException; the explicit-function overload passes its argument through
		// unchecked.
		if(appName == null || appName.length() == 0 || function == null || function.length() == 0){
			throw new IllegalArgumentException("appName or function can NOT be empty");
		}
		
		int ret = 0;
		
		try{
			final UserTraceEx ut = new UserTraceEx();
			ut.setAppName(appName);
			ut.setAppVersion(version);
			ut.setDeviceId(ConfigReader.getDeviceId());
			ut.setFunctionPage(function);
			ut.setLatitude(latitude);
			ut.setLongtitude(longtitude);
			ut.setTermModel(termModel);
			ut.setOsVersion(osVersion);
			// send the trace in the background
			Thread utThread = new Thread(new Runnable()
			{
				public void run() {
					try{
						UserTraceService.add(ut);
					} catch(Exception e){
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
				}	
			});
			utThread.start();
			
		}catch(Exception e){
		}
		
		return ret;
	}
}
