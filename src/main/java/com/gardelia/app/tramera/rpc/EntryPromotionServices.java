/*
 * Fetches and submits entry promotions and entry offices over HTTP, building each request on the
 * configured server's entry path with an m parameter that picks the operation and decoding JSON
 * replies into RpcResult wrappers. Office lists are kept in the static officeCache, which both
 * getOffices overloads read first and fill; the Activity overload adds an app-private file copy
 * stamped with its save time. Failures are logged and become null or 0 instead of being thrown.
 */
package com.gardelia.app.tramera.rpc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.common.RpcResult;
import com.gardelia.app.tramera.common.UrlBuilder;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.data.EntryPromotionSimple;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class EntryPromotionServices extends JsonService {
	
	/**
	 * Once set, it is returned by every later call for the life of the process and is never
	 * cleared; a failed load leaves it null so the next call tries again.
	 */
	private static List<EntryOffice> officeCache = null;
	private final static String PROMOTION_URL = "/m/entry";
	private static final String TAG = EntryPromotionServices.class.getName();
	
	public static int addPromotion(EntryPromotionSimple p){
		String url;
		int result = 0;
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl() + PROMOTION_URL);
			ub.setParameter("m", "add");
			url = ub.build().toString();
			result = httpPostData(p, url);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}
	
	public static List<EntryOffice> getOffices(){
		URL url;
		
		if(officeCache != null) return officeCache;
		
		try {
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl() + PROMOTION_URL);
			ub.setParameter("m", "off");
			url = ub.build();
			OfficesResult result = httpGetData(url, OfficesResult.class);
			
			// Set only after a successful decode; if the reply decoded to null, getData throws,
			// the catch logs it and null is returned with the cache still empty.
			officeCache = result.getData();		
			return officeCache;
			
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	/// For saving user traffic ///
	private static class EntryOfficeList extends ArrayList<EntryOffice> { // For local file
		private static final long serialVersionUID = -5211409964225075123L;
	};
	public static List<EntryOffice> getOffices(Activity ownerActivity){
		if(officeCache != null) return officeCache;
		
		String dataVersionFileName = "officeVersion";
		String dataCacheFileName = "officeDataFilename";
		InputStream file = null;
		java.util.Date dataVer;
		java.util.Date today = java.util.Calendar.getInstance().getTime();
		long timeDiff = 0;
		
		// local copy stays valid for two weeks
		final long FREQUENCE = 14 * 24 * 60 * 60 * 1000;
		
		try {
		
		file = ownerActivity.openFileInput(dataVersionFileName);
		dataVer = JsonService.readValueFrom(file, java.util.Date.class);
		file.close();
		file = null;
		
		// Example: a stamp saved 10 days ago gives 864,000,000 ms, under the limit, so the file
		// copy is used; a stamp in the future gives a negative difference and is accepted too.
		timeDiff = today.getTime() - dataVer.getTime();
		if(timeDiff < FREQUENCE){
			file = ownerActivity.openFileInput(dataCacheFileName);
			officeCache = JsonService.readValueFrom(file, EntryOfficeList.class); 
			file.close();
			
			return officeCache;
		}
		
		} catch(Exception e){
			// A missing file, an unreadable stamp or a bad cache file all end here and fall
			// through to the network fetch, after closing any open stream.
			if(file != null)
				try {
					file.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			Log.w(TAG, "Failed to load office data from loal file");
		}
		
		officeCache = getOffices();
		if(officeCache == null) return null;
		
		java.io.OutputStream os = null;
		try{
			// The list is written before the new stamp, so a failed list write adds no fresh
			// stamp; write errors are ignored and the fetched list is still returned.
			os = ownerActivity.openFileOutput(dataCacheFileName, Context.MODE_PRIVATE);
			JsonService.writeValue(os, officeCache);
			os.close();
			os = null;
			
			os = ownerActivity.openFileOutput(dataVersionFileName, Context.MODE_PRIVATE);
			JsonService.writeValue(os, java.util.Calendar.getInstance().getTime());
			os.close();
		} catch(Exception e){
			if(os != null)
				try {
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		
		return officeCache;
	}
	
	public static List<EntryPromotionFull> getMyPromotions(){
		URL url;
		try{
			EntryPromotionFullListResult pl;
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl() + PROMOTION_URL);
			ub.setParameter("m", "probyuser");
			ub.setParameter("deviceId", ConfigReader.getDeviceId());
			url = ub.build();
			pl = httpGetData(url, EntryPromotionFullListResult.class);
			return pl.getData();
			
		} catch (Exception e){
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	public static List<EntryPromotionFull> getPromotions(){
		URL url;
		try{
			EntryPromotionFullListResult pl;
			UrlBuilder ub = new UrlBuilder(ConfigReader.getServerUrl() + PROMOTION_URL);
			ub.setParameter("m", "prolocs");
			url = ub.build();
			pl = httpGetData(url, EntryPromotionFullListResult.class);
			// Any result other than OK yields null, as does a null result field, which throws and
			// is caught.
			if(!pl.getResult().equals("OK")) return null;
			return pl.getData();
			
		} catch (Exception e){
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	private static class EntryPromotionFullListResult extends RpcResult<ArrayList<EntryPromotionFull>>{
	
	}
	
	private static class OfficesResult extends RpcResult<ArrayList<EntryOffice>>{
		
	}
}
