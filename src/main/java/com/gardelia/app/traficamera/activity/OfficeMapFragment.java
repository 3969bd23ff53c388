/*
 * Shows a map with a marker for each office and each promotion, a marker that follows the device,
 * and a way to start a new promotion at a tapped point. When the map finishes loading, it starts
 * location updates and runs a background task. That task fetches offices and promotions, and then
 * addMarkersToMap places them. Two location sources feed onLocationChangeCommon: AMap network
 * location and the navigation GPS listener. Only the first fix zooms the camera. A new_promotion
 * click arms mapClickMode, so the next map tap opens NewPromotionActivity. An OK result from that
 * screen asking for a refresh reloads the markers through ReloadPromotions.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.app.user.UserManager;
import com.gardelia.util.Utils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.spot.SpotManager;

import tdz.android.ToastUtil;

/**
 * This fragment acts as its own listener for map events, marker and info-window events, clicks and
 * AMap location, so all shared state lives in the fields below.
 */
public class OfficeMapFragment extends Fragment implements
		View.OnClickListener,
		AMap.OnMapLoadedListener,
		AMap.InfoWindowAdapter,
		AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, 
		AMap.OnInfoWindowClickListener,
		AMapLocationListener,
		MenuListener,
		ActivityResultListener{
	
	/**
	 * PAGE_NAME is the page key for two analytics tools. TCAgent starts in onCreateView and ends
	 * in onDetach; MobclickAgent starts in onResume and ends in onPause.
	 */
	private static final String PAGE_NAME = "OfficeMap";
	/**
	 * FUNCTION_TAG is passed to UserManager.trace only once, on the first location fix.
	 */
	private static final String FUNCTION_TAG = "com.gardelia.app.traficamera.activity.EntryPromotionsActivity";
	/**
	 * In NONE mode a map tap hides the open info window. In PROMOTION mode the next tap opens
	 * NewPromotionActivity and the mode goes back to NONE.
	 */
	private static final int MAP_CLICK_MODE_NONE = 0;
	private static final int MAP_CLICK_MODE_PROMOTION = 1;
	
	private MapView mapView;
	private AMap map;
	private AMapNavi mapNavi;
	private AMapNaviListener mapNaviListener;
	private View rootView;
	/**
	 * Set by getInfoWindow and cleared when the map is tapped in NONE mode.
	 */
	private Marker displayedMarker;
	
	private int mapClickMode = MAP_CLICK_MODE_NONE;

	/**
	 * Set whenever a load starts and nulled in onPostExecute or onCancelled; the progress dialog's
	 * cancel listener reads it.
	 */
	private DataLoadTask currTask;
	private ProgressDialog progressDialog;
	
	/**
	 * This list is static, so it is shared by every instance of the fragment. Once it is non-null,
	 * later loads fetch only promotions.
	 */
	private static List<EntryOffice> officesList;
    /**
     * Built once on the first call to addMarkersToMap; later calls only reset marker positions
     * from the EntryOffice attached to each marker.
     */
    private List<Marker> officeMarkers = null;
    
    private List<EntryPromotionFull> promotionList;
    /**
     * Rebuilt on every call to addMarkersToMap, so removePromotionMarkers must run first to avoid
     * duplicate markers.
     */
    private List<Marker> promotionMarkers = null;
    
    /**
     * Added without a position in onCreateView and moved on every fix by onLocationChangeCommon.
     */
    private Marker currPosMarker;
    /**
     * Set by the first fix; the 15-second timer in LocateByNetowrk checks it.
     */
    private boolean locatedSuccess = false;
    private LocationManagerProxy aMapLocManager = null;
    
    /**
     * Stays true until the first fix, so the camera is animated to the user only once.
     */
    private boolean autoZoom = true;
    
	private static final String TAG = OfficeMapFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_office_map, container, false);
		TCAgent.onPageStart(getActivity(), PAGE_NAME);
		mapView = (MapView) rootView.findViewById(R.id.entry_map);
		// The MapView gets the fragment's lifecycle calls here, in onResume and in onDestroy.
		mapView.onCreate(savedInstanceState);
		
		// Navigation GPS is a second location source. Its cached listener forwards coordinates to
		// onLocationChangeCommon, and onResume registers the same object again.
		mapNavi = AMapNavi.getInstance(this.getActivity());
		mapNavi.setAMapNaviListener(getAMapNaviListener());
		mapNavi.startGPS();
		
		map = mapView.getMap();
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);
		map.setOnMapLoadedListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
		map.setMyLocationEnabled(true);
		map.setMyLocationType(2);
		// This marker has no attached object, so getInfoWindow returns null for it.
		currPosMarker = map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker))));
		
		MyAdManager.loadAdBar(getActivity(), (LinearLayout) rootView.findViewById(R.id.adLayout));
		
		// getArguments() must not be null. When action is "new_promotion", a synthetic View
		// carrying that id goes through onClick, which arms promotion mode before the map has
		// loaded.
		String action = getArguments().getString("action");
		if (action != null && action.equals("new_promotion")) {
			View v = new View(getActivity());
			v.setId(R.id.new_promotion);
			onClick(v);
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		
		// GPS is started here and also in onCreateView, so the first time the fragment is shown
		// startGPS runs twice.
		AMapNavi.getInstance(this.getActivity()).setAMapNaviListener(getAMapNaviListener());
		mapNavi.startGPS();
	
		MobclickAgent.onPageStart(PAGE_NAME);
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		SpotManager.getInstance(getActivity()).unregisterSceenReceiver();
		super.onDestroy();
		// Network updates that kept running after a fix end with the fragment.
		LocationManagerProxy.getInstance(getActivity()).removeUpdates(this);
		mapNavi.destroy();
		mapView.onDestroy();
	}
	
	/**
	 * Office icons depend on type: type 1 gets office1, any other value gets office2. The snippet
	 * turns the literal text \r\n into a real line break, so an address stored as "A\r\nB" shows
	 * two lines. Each marker carries its data object, which getInfoWindow uses to choose a layout.
	 */
	private void addMarkersToMap() {
		if (officesList != null) {
			if (officeMarkers == null) {
				officeMarkers = new ArrayList<Marker>(officesList.size());
				for (EntryOffice o : officesList) {
					LatLng position = new LatLng(o.getLatitude(), o.getLongtitude());
					int iconRes = o.getType() == 1 ? R.drawable.office1_24: R.drawable.office2_24;
					MarkerOptions mo = new MarkerOptions()
											.icon(BitmapDescriptorFactory.fromBitmap(
													BitmapFactory.decodeResource(getResources(), iconRes)))
											.position(position)
											.title(o.getName())
											.snippet(o.getAddress().replace("\\r\\n", "\r\n"))
											.draggable(false)
											.visible(true)
											.anchor(0.5f, 1);
					Marker m = map.addMarker(mo);
					m.setObject(o);
					officeMarkers.add(m);
				}
			}
			else {
				// Restores the positions that clearOfficeMarkers set to null, using the
				// coordinates of each marker's attached EntryOffice.
				for (Marker m : officeMarkers) {
					EntryOffice o = (EntryOffice) m.getObject();
					m.setPosition(new LatLng(o.getLatitude(), o.getLongtitude()));
				}
			}
		}
		if (promotionList != null) {
			promotionMarkers = new ArrayList<Marker>();
			// The loop reads each EntryPromotionFull through com.gardelia.util.LatLng, but
			// attaches the promotion itself, so getInfoWindow matches the EntryPromotionFull
			// branch.
			for (com.gardelia.util.LatLng o : promotionList) {
				LatLng position = new LatLng(o.getLatitude(), o.getLongtitude());
				MarkerOptions mo = new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_24)))
						.position(position)
						.title("拼车办证")
						.draggable(false)
						.visible(true)
						.anchor(0.5f, 1);
				Marker m = map.addMarker(mo);
				m.setObject(o);
				promotionMarkers.add(m);
			}
		}	
	}
	
	/**
	 * One dialog is created lazily and reused for every load; its message and cancel listener are
	 * set again on each call.
	 */
	private void showDataLoadingProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this.getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(msg);
		// Cancelling the dialog cancels the running load; onCancelled then clears currTask and,
		// as onPostExecute does, adds the markers from whatever the lists already hold.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				if(currTask != null) {
					currTask.cancel(true);
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Any exception thrown by dismiss is swallowed, so onPostExecute still goes on to add the
	 * markers.
	 */
	private void dissmissDataLoadingDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception ex) {
				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only new_promotion is handled; any other id does nothing.
		switch(id) {
		case R.id.new_promotion:
			mapClickMode = MAP_CLICK_MODE_PROMOTION;
			ToastUtil.show(getActivity(), "请在地图上点击，选择出发地");
			break;
		}
	}

	@Override
	public void onMapLoaded() {
		LocateByNetowrk();
		currTask = new DataLoadTask();
		currTask.execute();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null leaves all info-window content to getInfoWindow.
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		// A marker whose object is neither type, such as currPosMarker, yields a null view, but it
		// still becomes displayedMarker.
		View infoWindow = null;
		if (marker.getObject() instanceof EntryOffice) {
			infoWindow = getActivity().getLayoutInflater().inflate(R.layout.activity_entry_promotions_office_mark, null);
			renderOfficeInfoWindow(marker, infoWindow);
		} else if (marker.getObject() instanceof EntryPromotionFull) {
			infoWindow = getActivity().getLayoutInflater().inflate(R.layout.activity_entry_promotions_promotion, null);
			renderPromotionInfoWindow(marker , infoWindow);
		}
		this.displayedMarker = marker;
		return infoWindow;
	}

	private void renderPromotionInfoWindow(Marker marker, View infoWindow) {
		EntryPromotionFull o = (EntryPromotionFull) marker.getObject();
		TextView pomoter = (TextView) infoWindow.findViewById(R.id.entry_promotion_promoter);
		TextView telephone = (TextView) infoWindow.findViewById(R.id.entry_promotion_telephone) ;
		TextView address = (TextView) infoWindow.findViewById(R.id.entry_promotion_address);
		TextView remark = (TextView) infoWindow.findViewById(R.id.entry_promotion_note);
		TextView startTime = (TextView) infoWindow.findViewById(R.id.entry_promotion_start_time);
		telephone.setText(o.getMobile());
		// Linkify turns the phone number into a tappable link. The address field shows the name of
		// the promotion's office, and the departure time is formatted by Utils.getTimeString.
		Linkify.addLinks(telephone, Linkify.PHONE_NUMBERS);
		pomoter.setText(o.getNickname());
		address.setText(o.getOffice().getName());
		remark.setText(o.getMemo());
		startTime.setText(Utils.getTimeString(o.getDepartureTime()));
	}

	private void renderOfficeInfoWindow(Marker marker, View infoWindow) {
		EntryOffice o = (EntryOffice) marker.getObject();
		TextView title = (TextView) infoWindow.findViewById(R.id.entry_office_title);
		TextView telephone = (TextView) infoWindow.findViewById(R.id.entry_office_telephone) ;
		TextView type = (TextView) infoWindow.findViewById(R.id.entry_office_type);
		TextView address = (TextView) infoWindow.findViewById(R.id.entry_office_address);
		TextView remark = (TextView) infoWindow.findViewById(R.id.entry_office_remark);
		TextView serviceTime = (TextView) infoWindow.findViewById(R.id.entry_office_service_time);
		title.setText(o.getName());
		telephone.setText(o.getTelephone());
		Linkify.addLinks(telephone, Linkify.PHONE_NUMBERS);
		// This uses the same test as the icon choice in addMarkersToMap: type 1 gets one label,
		// every other value gets the other.
		type.setText(o.getType() == 1 ? "办理进京证" : "办理进京证延期");
		address.setText(o.getAddress());
		remark.setText(o.getRemark());
		serviceTime.setText(o.getServiceTime());
	}

	/**
	 * 监听amap地图的点击事件
	 */
	@Override
	public void onMapClick(LatLng pos) {
		switch(mapClickMode){
		case MAP_CLICK_MODE_NONE:
			if (displayedMarker != null) {
				displayedMarker.hideInfoWindow();
				displayedMarker = null;
			}
			break;
		case MAP_CLICK_MODE_PROMOTION:
			Intent promIntent = new Intent(getActivity(), NewPromotionActivity.class);
			promIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			promIntent.putExtra("latitude", pos.latitude);
			promIntent.putExtra("longtitude", pos.longitude);
			// The mode is reset before the launch, so one new_promotion click allows only one tap
			// to open the form.
			mapClickMode = MAP_CLICK_MODE_NONE;
			// Request code 0. onActivityResult ignores the request code and reacts only to the
			// refreshPromotions extra.
			startActivityForResult(promIntent, 0);
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker m) {
		// The info window is shown explicitly, and getInfoWindow builds its content.
		m.showInfoWindow();
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker m) {
		// Tapping the info window closes it, whatever kind of marker it belongs to.
		m.hideInfoWindow();
		if (m.getObject() instanceof EntryPromotionFull) {
			
		} else{
			m.hideInfoWindow();
		}
	}

	/**
	 * The listener is created lazily and reused. Of all its callbacks, only onLocationChange acts:
	 * it sends navigation GPS coordinates to the same handler that network fixes use.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mapNaviListener == null) {
			mapNaviListener = new AMapNaviListener() {
				
				@Override
				public void onTrafficStatusUpdate() {
					
				}
				
				@Override
				public void onStartNavi(int arg0) {
					
				}
				
				@Override
				public void onReCalculateRouteForYaw() {
					
				}
				
				@Override
				public void onReCalculateRouteForTrafficJam() {
					
				}
				
				@Override
				public void onLocationChange(AMapNaviLocation location) {
					OfficeMapFragment.this.onLocationChangeCommon(location.getCoord().getLatitude(), location.getCoord().getLongitude());
				}
				
				@Override
				public void onInitNaviSuccess() {
					
				}
				
				@Override
				public void onInitNaviFailure() {
					
				}
				
				@Override
				public void onGetNavigationText(int arg0, String arg1) {
					
				}
				
				@Override
				public void onEndEmulatorNavi() {
					
				}
				
				@Override
				public void onCalculateRouteSuccess() {
					
				}
				
				@Override
				public void onCalculateRouteFailure(int arg0) {
					
				}
				
				@Override
				public void onArrivedWayPoint(int arg0) {
					
				}
				
				@Override
				public void onArriveDestination() {
					
				}
				
				@Override
				public void onGpsOpenStatus(boolean arg0) {
					
				}
				
				@Override
				public void onNaviInfoUpdated(AMapNaviInfo arg0) {
					
				}
				
			};
		}
		return mapNaviListener;
		
	}
	

	private void LocateByNetowrk()
	{
		aMapLocManager = LocationManagerProxy.getInstance(this.getActivity());
        // Asks for network fixes every 2000 ms or every 10 m of movement, with GPS also enabled,
        // and delivers them to onLocationChanged(AMapLocation).
        aMapLocManager.requestLocationData(
                LocationProviderProxy.AMapNetwork, 2000, 10, this);
        aMapLocManager.setGpsEnable(true);
        final Handler handler = new Handler();
        // stop requesting updates after 15 seconds if no location was obtained
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 15000 ms the updates are removed only if no fix arrived; once a fix came,
				// they keep running until onDestroy.
				if(aMapLocManager != null && !locatedSuccess) {
					aMapLocManager.removeUpdates(OfficeMapFragment.this);
				}
				// The field is cleared even when updates keep running, which is why onDestroy
				// calls removeUpdates through getInstance instead of through this field.
				aMapLocManager = null;
			}
		}, 15000);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null locations are ignored.
		if(location != null)
		{
			onLocationChangeCommon(location.getLatitude(), location.getLongitude());
		}
	 
	}
	
	private void onLocationChangeCommon(double latitude, double longtitude) {
		// Setting this flag makes the 15-second timer keep the network updates running.
		this.locatedSuccess = true;
		
		LatLng currPosition = new LatLng(latitude, longtitude);
		currPosMarker.setPosition(currPosition);
		if (autoZoom) {
			// The first fix animates the camera to the position at zoom 13 and sends one trace;
			// later fixes only move currPosMarker.
			final float startZoom = 13;
			map.animateCamera(CameraUpdateFactory
					.newLatLngZoom(currPosition, startZoom));
			autoZoom = false;

			UserManager.trace(this.getActivity(), FUNCTION_TAG, latitude, longtitude, null, null);
		}
	}
	
	@Override
	public void onActivityResult(int reqCode, int retCode, Intent data) {
		// Only an OK result whose refreshPromotions extra is true triggers a reload; a cancelled
		// or empty result changes nothing.
		if (data != null && retCode == Activity.RESULT_OK) {
			boolean refreshPromotions = data.getBooleanExtra("refreshPromotions", false);
			if (refreshPromotions) {
				ReloadPromotions();
			}
		}
	}

	/**
	 * Office markers are kept rather than removed; only their positions are set to null, so
	 * addMarkersToMap can restore them.
	 */
	private void clearOfficeMarkers() {
		if (officeMarkers != null) {
			for(Marker m : officeMarkers) {
				m.setPosition(null);
			}
		}
	}
	
	private void removePromotionMarkers() {
		if (promotionMarkers != null) {
			for (Marker m : promotionMarkers) {
				m.remove();
			}
		}
		promotionMarkers = null;
	}
	
	/**
	 * Markers are cleared before the new task starts. Its onPostExecute then restores the offices
	 * and builds a fresh promotion list, and the office fetch is skipped because officesList is
	 * cached.
	 */
	private void ReloadPromotions() {
		clearOfficeMarkers();
		removePromotionMarkers();
		currTask = new DataLoadTask();
		currTask.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.fragment_promotion, menu);
		return true;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the TCAgent.onPageStart call in onCreateView.
		TCAgent.onPageEnd(getActivity(), PAGE_NAME);
	}
	
	/**
	 * onPreExecute shows the dialog and doInBackground fetches the data. onPostExecute or
	 * onCancelled then places markers on the UI thread. The Boolean result is false when any
	 * exception is thrown.
	 */
	private class DataLoadTask extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
        protected void onPreExecute() {
			showDataLoadingProgress("您看到我说明你的网络慢，玩儿命加载数据中...");
		}
		

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (officesList == null) {
					// Offices are fetched only while the static cache is null; getActivity() is
					// called from the background thread.
					officesList = EntryPromotionServices.getOffices(getActivity());
				}
				
				// Promotions are always fetched again. If an exception is thrown before this
				// assignment completes, promotionList keeps its previous value and those markers
				// are drawn again.
				promotionList = EntryPromotionServices.getPromotions();
				
				return true;
			} catch (Exception ex) {
				// String.valueOf turns a null message into the text "null".
				Log.e(TAG, String.valueOf(ex.getMessage()));
				return false;
			}
		}
		
		@Override
		protected void onCancelled(){
			// A cancelled load still draws whatever the lists hold; the dialog is already closed
			// because the cancel came from it.
			currTask = null;
			addMarkersToMap();
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			// The dialog is dismissed first, then markers are added, then a failure is reported.
			// currTask is cleared last.
			dissmissDataLoadingDialog();
			addMarkersToMap();
			if (!result) {
				ToastUtil.show(getActivity(), "加载数据时出现了错误，请稍后重度");
			}
			
			currTask = null;
		}
	}
}
