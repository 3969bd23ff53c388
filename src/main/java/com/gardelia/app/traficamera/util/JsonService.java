/*
 * Runs HTTP exchanges with a JSON server and does JSON conversion through one shared static
 * Jackson ObjectMapper. httpGetData sends a GET and maps the body onto a class; httpGetText reads
 * the whole body as one string. httpPostData serializes an object, posts it with Apache HttpClient
 * and expects an IntegerRpcResult that carries a positive id. Each of these three throws a plain
 * Exception on any status other than 200. The public helpers convert objects to and from JSON
 * strings or streams; only some of them swallow failures.
 */
package com.gardelia.app.traficamera.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gardelia.app.tramera.common.IntegerRpcResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonService {
	
	private final static String TAG = JsonService.class.getSimpleName();
	/**
	 * Shared by every method here; a configured ObjectMapper is thread-safe for reading and
	 * writing, so no locking is needed.
	 */
	protected static ObjectMapper jsonMapper = new ObjectMapper();	//线程安全

	protected ObjectMapper getJsonMapper() throws InterruptedException {
		return jsonMapper;
	}
	
	/**
	 * 发送HTTP GET命令，从服务器获取（JSON格式的）数据
	 * @param <T> 返回的数据类型
	 * @param url 目标地址
	 * @param resultType 返回数据的类型
	 * @return 解析后得到的数据
	 * @throws JsonMappingException 
	 * @throws JsonParseException 
	 * @throws IOException 技术原因失败<br/>
	 * @throws ProtocolException 技术原因失败<br/>
	 * @throws Exception 服务器返回的HTTP代码不是200
	 */
	protected static <T> T httpGetData(URL url, Class<T> resultType) throws IOException, ProtocolException, Exception, JsonParseException, JsonMappingException{
   	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Only the connect phase is bounded, at 6000 ms; no read timeout is set here.
		connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);	
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		
		// getResponseCode sends the request and blocks until the status line arrives.
		int code = connection.getResponseCode();
		if (code!=HttpURLConnection.HTTP_OK){
			connection.disconnect();
			throw new Exception("Failed too connect to server, HTTP code:" + code);
		}

		// Jackson reads the stream straight into resultType; a body that does not fit the type
		// throws JsonParseException or JsonMappingException.
		return jsonMapper.readValue(connection.getInputStream(), resultType);
	}

	/**
	 * 发送HTTP POST命令，从服务器获取（JSON格式的）文本
	 */
	protected static String httpGetText(URL url) throws IOException, ProtocolException, Exception, JsonParseException, JsonMappingException{
		String line;
   	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(ConfigReader.CONNECTION_TIMEOUT);	
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		
		int code = connection.getResponseCode();
		if (code!=HttpURLConnection.HTTP_OK){
			connection.disconnect();
			throw new Exception("Failed too connect to server, HTTP code:" + code);
		}
		
		InputStreamReader isr = new InputStreamReader(connection.getInputStream());
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		try {
			// readLine drops line breaks, so a multi-line body comes back joined with no
			// separators; "{\n}" becomes "{}".
			while( (line=br.readLine()) != null){
				sb.append(line);
			}
		} finally {
			// The finally block releases the reader and the connection even when reading fails
			// partway through.
			br.close();
			connection.disconnect();
		}
				
		return sb.toString();
	}
	
	/**
	 * 将新数据（JSON格式）提交给服务器并插入数据库
	 * @param <T> DTO数据类型
	 * @param data 待保存的、或待修改的数据
	 * @param url 目标地址，HTTP POST命令
	 * @return 新生成的数据ID
	 * @throws JsonParseException 
	 * @throws JsonMappingException 
	 * @throws UnsupportedEncodingException 
	 * @throws MalformedURLException 
	 * @throws JsonProcessingException 
	 * @throws ClientProtocolException 
	 * @throws IOException 比如没有找到目标地址 ，IP无法联通
	 * @throws Exception 与服务器的处理报告的错误
	 */
	protected static <T> int httpPostData(T data, String url) throws MalformedURLException, JsonProcessingException, UnsupportedEncodingException, IOException, ClientProtocolException, Exception, JsonParseException, JsonMappingException{
		HttpPost post;
		
		post = new HttpPost(url);
		
		// JSON serialization
		String jsonData = jsonMapper.writeValueAsString(data);
		
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		// The entity is encoded as UTF-8 to match the charset declared in the header.
		post.setEntity(new StringEntity(jsonData, "UTF-8"));
		// A new client is created for each call; its connection manager is shut down either on a
		// bad status or right after the reply is parsed.
		HttpClient client = new DefaultHttpClient();
		HttpResponse resp = client.execute(post);
		
		int code = resp.getStatusLine().getStatusCode();
		if (code!=HttpURLConnection.HTTP_OK){
			client.getConnectionManager().shutdown();
			throw new Exception("Failed too connect to server, HTTP code:" + code);
		}
		
		// The reply must be an IntegerRpcResult whose result field equals "OK" and whose data
		// holds the new id.
		IntegerRpcResult result = jsonMapper.readValue(resp.getEntity().getContent(), IntegerRpcResult.class);
		client.getConnectionManager().shutdown();
		if (!result.getResult().equals("OK")){
			throw new Exception("Incorrect JSON:" + result.getHint());
		}
		
		Integer id = result.getData();
		// Ids of zero or below are rejected, so a normal return is always a positive id.
		if (id<=0){
			throw new Exception("Incorrect new id :" + id);
		}
		
		return id.intValue();
	}

///////////////////////////////////////////////////////////////////////////////
	
	public static String toJson(Object obj){
		String s = null;
		
		try {
			// Serialization failures are swallowed, so the caller gets null instead of an
			// exception.
			s = JsonService.jsonMapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
		}

		return s;
	}

	/**
	 * Deserialize JSON content from the given input stream.
	 * @param fis The input stream to load json content.
	 * @param type Deserialize output type.
	 * @return the deserialized value, or null on failure
	 */
	public static <T> T readValueFrom(InputStream fis, Class<T> type) {
		T rst=null;
		
		try {
			rst = JsonService.jsonMapper.readValue(fis, type);
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null" before logging.
			Log.e(TAG, String.valueOf(e.getMessage()));
			rst=null;
		}
		
		return rst;
	}
	
	
	/**
	 * Unlike the stream overload, this one passes parse and mapping errors on to the caller.
	 */
	public static <T> T readValueFrom(String json, Class<T> type) throws JsonParseException, JsonMappingException, IOException {
		return JsonService.jsonMapper.readValue(json, type);
	}

	public static void writeValue(OutputStream os, Object value) throws JsonGenerationException, JsonMappingException, IOException{
		// By default, Jackson closes the target stream after writing.
		JsonService.jsonMapper.writeValue( os, value);
	}
	
}
