/*
 * Builds a URL by adding URL-encoded query parameters to a base path, joined with ? or & depending
 * on whether the path already holds a query part.
 */
package com.gardelia.app.tramera.rpc;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * This class assistant building the URL link with parameters.
 */
public class UrlBuilder {
	
	private static final String ENCODING = "UTF-8";	
	private String path;
	/**
	 * Keys and values are stored already encoded; setting the same name again replaces its value,
	 * and HashMap order means parameters come out in no fixed order.
	 */
	private HashMap<String, String> parameters;
	
	/**
	 * Constructor. Create the UrlBuilder instance.
	 * @param path	the path of URL. To which append the parameters
	 */
	public UrlBuilder(String path){
		this.path = path;
		this.parameters = new HashMap<String, String>();
	}
	
	/**
	 * Set parameters with URL style.
	 * @param param	parameter name
	 * @param value	value
	 * @return UrlBuilder instance, can cascade call
	 */
	public UrlBuilder setParameter(String param, String value){
		try {
			// If the encoding is unsupported, the parameter is not stored and the builder is still
			// returned.
			parameters.put(URLEncoder.encode(param, ENCODING), URLEncoder.encode(value, ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public URL build() throws MalformedURLException{
		StringBuilder b = new StringBuilder(path);
		int qMark = path.indexOf('?');
	
		if(qMark == -1 && parameters.size() > 0){
			b.append('?');
			
		}else if(qMark < path.length() -1 && parameters.size() > 0){
			b.append('&');
		}
				
		// append parameters
		boolean first = true;
		for(String k : parameters.keySet()){
			if(!first){
				b.append('&');
			}
			b.append(k);
			b.append('=');
			b.append(parameters.get(k));
			first = false;
		}
		return new URL(b.toString());
	}
	@Override
	public String toString(){
		String s;
		try {
			s = this.build().toString();
		} catch (MalformedURLException e) {
			// A malformed URL yields the exception text instead of throwing.
			s = e.toString();
		}
		return s;
	}
	
	public static void Test() throws MalformedURLException{
		UrlBuilder b1 = new UrlBuilder("http://www.app-server.example");
		b1.setParameter("m", "get");
		b1.setParameter("id", "1");
		Log.i("UrlBuilder", b1.build().toString());
		
		UrlBuilder b2 = new UrlBuilder("ftp://www.sina.com/");
		b2.setParameter("m", "get");
		b2.setParameter("name", "中国");
		Log.i("UrlBuilder", b2.build().toString());
		
		UrlBuilder b3 = new UrlBuilder("ftp://www.sina.com/s?");
		b3.setParameter("m", "get");
		b3.setParameter("name", "中国");
		Log.i("UrlBuilder", b3.build().toString());
		
		UrlBuilder b4 = new UrlBuilder("ftp://www.sina.com/ser?first=got");
		b4.setParameter("m", "get");
		b4.setParameter("name", "中国");
		Log.i("UrlBuilder", b4.build().toString());
	}
}
