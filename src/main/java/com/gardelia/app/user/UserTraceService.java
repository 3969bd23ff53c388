package com.gardelia.app.user;

import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.common.UrlBuilder;

public class UserTraceService extends JsonService {
	private final static String TAG = UserTraceService.class.getName();
	/**
	 * To add the user trace of application
	 * @return the result of the post, 0 if sending failed
	 */
	public static int add(UserTraceEx t){
		int ret = 0;
		try{
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl() + "/m/ut");
			ub.setParameter("m", "addex");
			String url = ub.build().toString();
			ret = httpPostData(t, url);
		} catch(Exception e){
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		}
		return ret;
	}
}
