/*
 * Builds a URL from a base path and query parameters held in a map, encoding string names and
 * values as UTF-8 when they are set. Calls chain setParameter and end with build, which chooses a
 * separator from the path and joins the pairs; toString wraps build.
 */
package com.gardelia.app.tramera.common;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlBuilder {
	private static final String URL_CHARSET = "UTF-8";

	private String path;
	private HashMap<String,String> parameters;

	public UrlBuilder(String path)
	{
		this.path=path;
		parameters=new HashMap<String,String>();
	}

	public UrlBuilder setParameter(String name,String value)
	{
		try {
			// If the charset is rejected, the trace is printed and the pair is not stored; a
			// repeated name overwrites the earlier value.
			parameters.put(URLEncoder.encode(name,URL_CHARSET), URLEncoder.encode(value,URL_CHARSET));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * The name is stored without encoding, unlike the string overload.
	 */
	public UrlBuilder setParameter(String name, int value) {
		parameters.put(name, Integer.toString(value));
		return this;
	}

	public URL build() throws MalformedURLException
	{
		StringBuilder sb=new StringBuilder(path);
		int qMark=path.indexOf('?');
		// A path with no '?' gets '?'; a '?' before the end gets '&', as with ser?first=got; a
		// path ending in '?' gets no separator.
		if(qMark==-1 && parameters.size()>0)
			sb.append('?');
		else if(qMark<path.length()-1 && parameters.size()>0 )
			sb.append('&');
		boolean first=true;
		// HashMap order, so parameters may appear in any order.
		for(String k:parameters.keySet())
		{
			if(!first)
				sb.append('&');
			sb.append(k);
			sb.append('=');
			sb.append(parameters.get(k));
			first=false;
		}
		return new URL(sb.toString());
	}
	@Override
	public String toString()
	{
		String s;
		try {
			s = build().toString();
		} catch (MalformedURLException e) {
			s=e.toString();
		}
		return s;
	}

	public static String decode(String urlFormedString) throws UnsupportedEncodingException
	{
		// Null yields an empty string.
		return urlFormedString==null?"":URLDecoder.decode(urlFormedString,URL_CHARSET);
	}

	public static void Test() throws MalformedURLException
	{
		UrlBuilder b1=new UrlBuilder("http://www.sample-site.example");
		b1.setParameter("m", "get");
		b1.setParameter("id", "1");
		System.out.println(b1.build().toString());

		UrlBuilder b2=new UrlBuilder("ftp://www.sina.com/");
		b2.setParameter("m", "get");
		b2.setParameter("name", "中国");
		System.out.println(b2.build().toString());

		UrlBuilder b3=new UrlBuilder("ftp://www.sina.com/s?");
		b3.setParameter("m", "get");
		b3.setParameter("name", "中国");
		System.out.println(b3.build().toString());

		UrlBuilder b4=new UrlBuilder("ftp://www.sina.com/ser?first=got");
		b4.setParameter("m", "get");
		b4.setParameter("name", "中国");
		System.out.println(b4.build().toString());
	}
}
