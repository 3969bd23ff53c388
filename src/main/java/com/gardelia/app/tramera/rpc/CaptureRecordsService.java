/*
 * Talks to the server's capture record path with its own static ObjectMapper: it counts captures
 * for a camera name, posts a new capture record, and fetches records by name and the ranking list.
 * Each request builds its URL with UrlBuilder, requires HTTP 200, reads an RpcResult subclass and
 * requires its result to be OK; any failure is logged and mapped to 0 or null. Two helpers turn a
 * type index and a direction code into display text.
 */
package com.gardelia.app.tramera.rpc;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.common.IntegerRpcResult;
import com.gardelia.app.tramera.common.RpcResult;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.app.tramera.common.UrlParameters;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.RecordRankItemEx;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CaptureRecordsService {
	private static final String TAG = CaptureRecordsService.class.getName();

	/**
	 * Text labels indexed by type code; only 0, 1 and 2 are valid.
	 */
	private static final String typeName[] = { "违反禁令标志指示",  "违反限行规定",
			 "违反尾号限行规定" };

	private static ObjectMapper jsonMapper = new ObjectMapper();
	
	/**
	 * Returns 0 on any failure, which callers cannot tell apart from a real count of zero.
	 */
	public static int getCameraCapCount(String name)
	{
		int count = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAP_RECORD);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_GET_COUNT_BY_Name);
			ub.setParameter(UrlParameters.PARAM_CAMERA_NAME, name);
			URL url = ub.build();
			Log.d(TAG, "Connecting to:" + url.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpStatus.SC_OK)
				throw new Exception("Failed too connect to server, HTTP code:"
						+ responseCode);
			IntegerRpcResult result = jsonMapper.readValue(
					connection.getInputStream(),
					IntegerRpcResult.class);
			if (!result.getResult().equals("OK"))
				throw new Exception("Incorrect JSON:" + result.getHint());
			// Unboxes the Integer; missing data throws a NullPointerException that the catch turns
			// into 0.
			count=result.getData();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		}
		return count;
	}

	/**
	 * Returns the server-assigned id, or 0 when the post fails, the reply is not OK or the id is
	 * not positive.
	 */
	public static int addCameraCapRecord(CameraCaptureRecord record) {
		int id = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAP_RECORD);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_ADD);

			// The JSON body is sent as a UTF-8 StringEntity with a matching Content-Type header.
			HttpPost post = new HttpPost(ub.build().toString());
			String json = jsonMapper.writeValueAsString(record);
			post.setHeader("Content-Type", "application/json;charset=UTF-8");
			StringEntity entity=new StringEntity(json,"UTF-8");
			post.setEntity(entity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(post);
			int rep = resp.getStatusLine().getStatusCode();
			// The client's connection manager is shut down before throwing, so the non-200 path
			// releases it.
			if(rep!=HttpStatus.SC_OK){
				client.getConnectionManager().shutdown();
				throw new Exception("Failed too connect to server, HTTP code:"
						+ rep);
			}
			IntegerRpcResult result = jsonMapper.readValue(
					resp.getEntity().getContent(), IntegerRpcResult.class);
			// Shut down only after the body is parsed, since parsing reads from the open response.
			client.getConnectionManager().shutdown();
			if (!result.getResult().equals("OK"))
				throw new Exception("Incorrect JSON:" + result.getHint());
			id=result.getData();
			
			// The server must return a positive id; zero or a negative value counts as failure.
			if(id<=0)
				throw new Exception("Incorrect id for new CameraCaptureRecord:" + id);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
			// Resets id, so a reply of -1 still returns 0 rather than the bad id.
			id = 0;
		}
		return id;
	}

	/**
	 * Builds a Jackson generic type; for example, ArrayList.class with CameraCaptureRecord.class
	 * gives ArrayList<CameraCaptureRecord>.
	 */
	public static JavaType getCollectionType(
			Class<?> collectionClass, Class<?>... elementClasses) {
		return jsonMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

	/**
	 * Returns the records for the camera name, or null on any failure.
	 */
	public static List<CameraCaptureRecord> getByName(String name) {

		List<CameraCaptureRecord> records = null;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAP_RECORD);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_GET_BY_NAME);
			ub.setParameter(UrlParameters.PARAM_CAMERA_NAME, name);
			URL url = ub.build();
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpStatus.SC_OK)
				throw new Exception("Failed too connect to server, HTTP code:"
						+ responseCode);
			CamperaCaptureListResult result = jsonMapper.readValue(
					connection.getInputStream(),
					CamperaCaptureListResult.class);
			if (!result.getResult().equals("OK"))
				throw new Exception("Incorrect JSON:" + result.getHint());
			records = result.getData();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		}
		return records;
	}

	/**
	 * Requests the ranking with the recrankex method and returns null on any failure.
	 */
	public static List<RecordRankItemEx> getRecordRank() {

		List<RecordRankItemEx> records = null;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl()
					+ UrlParameters.URL_CAP_RECORD);
			ub.setParameter(
					UrlParameters.PARAM_METHOD, UrlParameters.METHOD_GET_RECORD_RANKEX);
			URL url = ub.build();
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpStatus.SC_OK)
				throw new Exception("Failed too connect to server, HTTP code:"
						+ responseCode);
			RecordRankResult result = jsonMapper.readValue(
					connection.getInputStream(),
					RecordRankResult.class);
			if (!result.getResult().equals("OK"))
				throw new Exception("Incorrect JSON:" + result.getHint());
			records = result.getData();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		}
		return records;
	}

	/**
	 * Concrete subclasses give Jackson the full generic type of the data.
	 */
	private static class CamperaCaptureListResult extends
			RpcResult<ArrayList<CameraCaptureRecord>> {

	}

	/**
	 * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getTypeName(int type) {
		return typeName[type];
	}

	private static class RecordRankResult extends
			RpcResult<List<RecordRankItemEx>> {

	}

	/**
	 * Matches the upper-cased code against four compass pairs, so n->s becomes N->S and matches
	 * the fourth case; any other code falls through to the last label, and null throws
	 * NullPointerException.
	 */
	public static String getDirectionDesc(String str) {
		if (str == null)
			throw new NullPointerException();
		str = str.toUpperCase();
		return str.equals("E->W") ? "从东向西"
				: (str.equals("W->E") ? "从西向东"
						: (str.equals("S->N") ? "从南向北" : (str
								.equals("N->S") ? "从北向南" : "方向未知")));
	}
}
