/*
 * Fetches traffic camera lists from the server, keeps them in static fields for reuse, and posts
 * new cameras. getCameras also saves the full list to SharedPreferences when a Context is given
 * and reads that copy back when the request fails; getLatestCameras caches separately and has no
 * local copy.
 */
package com.gardelia.app.tramera.rpc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.common.RpcResult;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.app.tramera.common.UrlParameters;
import com.gardelia.app.tramera.data.TrafficCamera;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraService extends JsonService {
	private static final String TAG = CameraService.class.getSimpleName();

	private static final String KEY_LOCAL_CAMERA = "localCamera";
	
	private static final String KEY_CAMERAS = "cameras";
	
	/**
	 * Filled by the first getCameras call that gets data; nothing shown resets it.
	 */
	private static List<TrafficCamera> cameras = null;
	
	private static List<TrafficCamera> latestCameras = null;
	
	public CameraService()
	{
	}

	public static int add(TrafficCamera record) {
		int id = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAMERA);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_ADD);

			String url = ub.build().toString();
			id = httpPostData(record, url);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return id;
	}

	public static List<TrafficCamera> getCameras(Context context) {
		if(cameras!=null)
			return cameras;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAMERA);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_GET);
			URL url = ub.build();
			CameraListResult result = httpGetData(url, CameraListResult.class);
			// If the server sends no data, the field stays null and the next call fetches again.
			cameras=result.getData();
			// Without a Context the list is cached but not saved.
			if(context!=null)
				saveToLocal(context,cameras);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			// fall back to the locally saved copy without caching it
			return loadlocalCameras(context);
		}
		return cameras;
	}

	private static void saveToLocal(Context context,
			List<TrafficCamera> cameras) {
		SharedPreferences preferes = context.getSharedPreferences(KEY_LOCAL_CAMERA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferes.edit();
		editor.putString(KEY_CAMERAS, toJson(cameras));
		// Stores the save time as JSON next to the list; the shown code does not read it.
		editor.putString("version", toJson(Calendar.getInstance()));
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Returns null when nothing was saved or when the stored JSON fails to parse.
	 */
	private static List<TrafficCamera> loadlocalCameras(Context context) {
		if(context==null)
			throw new IllegalArgumentException("No Context givent");
		ArrayList<TrafficCamera> cameras=null;
		SharedPreferences preferes = context
				.getSharedPreferences(KEY_LOCAL_CAMERA, Context.MODE_PRIVATE);
		String camerasJson = preferes.getString(KEY_CAMERAS, null);
		if(camerasJson!=null){
			try {
				cameras=readValueFrom(camerasJson, TrafficCameraList.class);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}
		return cameras;
	}

	/**
	 * A concrete list subclass lets readValueFrom recover the element type.
	 */
	private static class TrafficCameraList extends
			ArrayList<TrafficCamera> {

		private static final long serialVersionUID = -677135445118407554L;

	}

	private static class CameraListResult extends
			RpcResult<ArrayList<TrafficCamera>> {

	}
	
	public static List<TrafficCamera> getLatestCameras(Context context) {
		if(latestCameras!=null)
			return latestCameras;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAMERA);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_GET_LATEST);
			URL url = ub.build();
			CameraListResult result = httpGetData(url, CameraListResult.class);
			// A failed request leaves the field null, so the next call asks the server again.
			latestCameras=result.getData();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return latestCameras;
	}
	

}
