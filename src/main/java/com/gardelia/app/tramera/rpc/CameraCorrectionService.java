/*
 * Sends and fetches camera corrections at the server URL plus URL_CAM_CORRECTION. add posts the
 * record through the inherited httpPostData and returns its int; getByName sends a GET with the
 * camera name, requires HTTP 200 and an OK result in the JSON wrapper, and returns the wrapped
 * list. Both log any exception and return 0 or null instead of throwing.
 */
package com.gardelia.app.tramera.rpc;

import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.common.RpcResult;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.app.tramera.common.UrlParameters;
import com.gardelia.app.tramera.data.CameraCorrection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class CameraCorrectionService extends JsonService {
	private static final String TAG = CameraCorrectionService.class.getName();

	public static int add(CameraCorrection record) {
		// Stays 0 when building the URL or posting throws.
		int id = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAM_CORRECTION);
			ub.setParameter(UrlParameters.PARAM_METHOD, UrlParameters.METHOD_ADD);
			String url = ub.build().toString();
			id = httpPostData(record, url);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		}
		return id;
	}

	public static List<CameraCorrection> getByName(String name) {

		List<CameraCorrection> corrections = null;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAM_CORRECTION);
			ub.setParameter(UrlParameters.PARAM_METHOD,
					UrlParameters.METHOD_GET_BY_NAME);
			ub.setParameter(UrlParameters.PARAM_CAMERA_NAME, name);
			URL url = ub.build();
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int responseCode = connection.getResponseCode();
			// Any non-200 code throws into the catch, so the method returns null.
			if (responseCode != HttpStatus.SC_OK)
				throw new Exception(
						"Failed too connect to server, HTTP code:"
								+ responseCode);
			CameraCorrectionListResult result = jsonMapper.readValue(
					connection.getInputStream(),
					CameraCorrectionListResult.class);
			// A wrapper whose result is not OK is treated as failure, and the server's hint is
			// logged.
			if (!result.getResult().equals("OK"))
				throw new Exception("Incorrect JSON:" + result.getHint());
			corrections = result.getData();
		} catch (Exception e) {
			Log.e("JsonClient", String.valueOf(e.getLocalizedMessage()));
		}
		return corrections;
	}

	/**
	 * A concrete subclass lets Jackson learn the list's element type from the class.
	 */
	private static class CameraCorrectionListResult extends
			RpcResult<ArrayList<CameraCorrection>> {

	}
}
