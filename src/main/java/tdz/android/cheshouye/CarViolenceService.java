/*
 * Queries a remote traffic-violation service and loads its province configuration list. query
 * builds a car_info string from a Car, signs it with an MD5 over app id, car info, timestamp and
 * key, sends it as GET parameters and passes the JSON reply to parseResult. getWeizhangInfoPost
 * sends the same four fields as a form POST through post and returns the raw reply.
 * getProvinceConfig fetches the configuration once and keeps it in a static field for later calls.
 */
package tdz.android.cheshouye;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.gardelia.app.cheshouye.car.Car;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResult;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;
import com.gardelia.app.cheshouye.car.ProvinceConfig;
import com.gardelia.app.cheshouye.car.ProvinceConfigQueryResult;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import com.gardelia.app.traficamera.util.JsonService;

/**
 * 车辆违章信息查询 {@link http://www.cheshouye.com/api/weizhang/query_task}
 *
 */
public class CarViolenceService extends JsonService {
	
	private static final String CHAR_SET = "UTF-8";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final int APP_ID = 0;
	private static final String QUERY_SERVICE_URL = "http://www.cheshouye.com/api/weizhang/query_task";
	private static final String CONFIG_SERVICE_URL = "http://www.cheshouye.com/api/weizhang/get_all_config";
	
	private static final String PARAM_CARINFO = "car_info";
	private static final String PARAM_SIGN = "sign";
	private static final String PARAM_TIMESTAMP = "timestamp";
	private static final String PARAM_APPID = "app_id";
	/**
	 * Stays null until a fetch succeeds, so after a failed fetch the next getProvinceConfig call
	 * tries again.
	 */
	private static List<ProvinceConfig> provinceConfig = null;
	
	/**
	 * Optional fields are added only when non-null, so for a car with only an engine number the
	 * string is {hphm=X&engineno=E&city_id=C&car_type=NN}.
	 */
	public static CarViolenceQueryResultBasic query(Car car) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("hphm=").append(car.getHphm());
		if(car.getClassno() != null) {
			sb.append("&classno=").append(car.getClassno() == null ? "" : car.getClassno());
		}
		
		if(car.getEngineno() != null) {
			sb.append("&engineno=").append(car.getEngineno() == null ? "" : car.getEngineno());
		}
		
		if(car.getRegistno() != null) {
			sb.append("&registno=").append(car.getRegistno() == null ? "" : car.getRegistno());
		}
		
		sb.append("&city_id=").append(car.getCity_id());
		// Zero-pads the type to two digits, so a car type of 7 is sent as "07".
		sb.append("&car_type=").append(String.format("%02d", car.getCar_type()));
		sb.append("}");
		String carInfoStr =  sb.toString();
		
    	// The same millisecond value must go into both the signature and the timestamp parameter,
    	// or the two will not match.
    	long timestamp = System.currentTimeMillis();
		// The signed text is app id, car info, timestamp and key joined with no separators, in the
		// same order getWeizhangInfoPost uses.
		String data = APP_ID + carInfoStr + timestamp + APP_KEY;
    	String sign = Utils.md5(data);
    	
    	UrlBuilder urlBuilder = new UrlBuilder(QUERY_SERVICE_URL);
    	urlBuilder.setParameter(PARAM_CARINFO, carInfoStr);
    	urlBuilder.setParameter(PARAM_SIGN, sign);
    	urlBuilder.setParameter(PARAM_TIMESTAMP, ""+timestamp);
    	urlBuilder.setParameter(PARAM_APPID, APP_ID);
    	
    	URL url = urlBuilder.build();
		String jsonResult = httpGetText(url);
		return parseResult(jsonResult);
	}

	/**
	 * Reads the reply as a tree first to inspect status, then binds the full text to a result
	 * class chosen by that status. Returns null when there is no status field or the status is not
	 * listed below.
	 */
	public static CarViolenceQueryResultBasic parseResult(String jsonResult) throws Exception {
		CarViolenceQueryResultBasic result = null;
		
		JsonFactory factory = jsonMapper.getFactory();
		JsonParser jp = factory.createJsonParser(jsonResult);		
	    JsonNode rootNode = jsonMapper.readTree(jp);
	    // A missing root is reported with a message asking the user to check the vehicle details.
	    if(rootNode == null) {
	    	throw new NullPointerException("查询失败，请检查车辆信息是否正确");
	    }
	    
	    JsonNode statusNode = rootNode.get("status");
	    if(statusNode == null) {
	    	result = null;
	    }else {
		    int status =statusNode.asInt();
		    // Parameter and car-info statuses throw IllegalArgumentException, and the 5000–5006
		    // group throws a plain Exception. 2000 and 5002 bind the basic result, and 2001 binds
		    // CarViolenceQueryResult, which is returned through the basic type.
		    switch(status) {
		    case 1002:
		    case 1003:
		    case 5008:
		    	throw new IllegalArgumentException("查询参数有误:" + status);
		    case 1004:
		    case 1005:
		    	throw new IllegalArgumentException("汽车信息错误，请检查:" + status);
		    case 2000:
		    case 5002:
		    	result = jsonMapper.readValue(jsonResult, CarViolenceQueryResultBasic.class);
		    	break;
		    case 2001:
		    	result = jsonMapper.readValue(jsonResult,CarViolenceQueryResult.class);
		    	break;
		    case 5000:
		    case 5001:
		    case 5003:
		    case 5004:
		    case 5005:
		    case 5006:
		    	throw new Exception("系统繁忙，请稍后重试:" + status);
		    default:
		    	break;
		    }
	    }
	    
		return result;
	}
	
	/**
	 * Only carInfo is URL-encoded in the body, while the signature is computed over the unencoded
	 * text. Any exception is printed and the method returns null.
	 */
	public static String getWeizhangInfoPost(String carInfo, String appId, String appKey, long timestamp)
    {
        String line = null;
        String signStr = appId + carInfo + timestamp + appKey;
        String sign = Utils.md5(signStr);
        try
        {
            // The body is written separately by post, so the URL carries only the trailing
            // question mark.
            URL postUrl = new URL(QUERY_SERVICE_URL+"?");
            String content =
            			PARAM_CARINFO+"=" + URLEncoder.encode(carInfo, CHAR_SET) + "&"
            			+PARAM_SIGN+"=" + sign + "&"
            			+PARAM_TIMESTAMP+"=" + timestamp + "&"
            			+PARAM_APPID+"=" + appId;
            System.out.println("请求URL="+postUrl + content);
            line = post(postUrl, content);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return line;
    }
	
	/**
	 * Writes content as the form-encoded request body and reads the reply as UTF-8. Any failure is
	 * printed and yields null instead of an exception.
	 */
	private static String post(URL postUrl, String content) {
        String line = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
            // 设置是否向HttpURLConnection输出，因为这个是post请求，参数要放在请求体中
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // 设置请求方法为 POST 请求
            connection.setRequestMethod("POST");
            // 设置是否使用缓存
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // 设置请求类型
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 连接
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough here because the
            // body built above has already been URL-encoded.
            out.writeBytes(content);
            // 输出完成后刷新并关闭流
            out.flush();
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
            // Only the first line of the response is returned, so a reply spread over several
            // lines is cut short.
            line = reader.readLine();
            // 读取后关闭输入流
            reader.close();
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return line;
    }
	
	public static List<ProvinceConfig> getProvinceConfig() {
		
		// Only the first successful call reaches the network, and later calls return the cached
		// list.
		if(provinceConfig == null) {
	        try
	        {
	        	ProvinceConfigQueryResult result  = httpGetData(new URL(CONFIG_SERVICE_URL),ProvinceConfigQueryResult.class);
	        	provinceConfig = result.getConfigs();
	        }
	        catch (Exception e)
	        {
	        	// Errors are logged and swallowed, so callers get null when nothing has been
	        	// cached yet.
	        	Log.e("CarViolenceService", String.valueOf(e.getMessage()));
	        }
	        }
		return provinceConfig;
    }
	

}
