/*
 * Uploads a batch of CarViolenceEx records as one POST to the capture record path with the addcv
 * method, through the inherited httpPostData.
 */
package com.gardelia.app.tramera.rpc;

import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.app.tramera.common.UrlParameters;
import com.gardelia.app.tramera.data.CarViolenceEx;

import java.util.List;

import com.gardelia.app.traficamera.util.JsonService;

public class CarViolenceUploadService extends JsonService {

	private static final String TAG = CarViolenceUploadService.class.getSimpleName();

	public static int add(List<CarViolenceEx> recordList) {
		// Stays 0 if building the URL or the post throws; otherwise it holds httpPostData's
		// result.
		int id = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAP_RECORD);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_ADD_CAR_VIOLENCE);
			
			String url = ub.build().toString();
			// The whole list is sent as one body.
			id = httpPostData(recordList,url);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return id;
	}
}
