/*
 * Shows a map where the user picks start, way and end points for a driving or walking route, asks
 * the navigation engine to plan it, and can drop a draggable marker to propose a new traffic
 * camera. Each point comes from the current location fix, from a map tap armed through
 * mMapClickMode, or from a POI search activity whose result returns through onActivityResult.
 * Fixes from three listener paths all end in onLocationChangeCommon, which stores the fix, resumes
 * a route request that was waiting for it, and zooms once. A successful plan reaches the
 * navigation listener, which opens the emulator or the route fragment. Map view, navigation
 * listener and GPS follow the fragment's resume, pause and destroy calls.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.TTSController;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.user.UserManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.youmi.android.spot.SpotManager;

import tdz.android.ToastUtil;

public class CameraMapFragment extends AMapFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, MenuListener, KeyListener, ActivityResultListener{
	
	/**
	 * Preference key holding the day of the month on which the spot ad was last shown from this
	 * screen.
	 */
	private static final String CAMERA_MAP_LAST_ADD = "camera_map_last_add";
	private static final String ADD_LOG_PREFERENCE = "addLogs";
	private static final String PAGE_NAME = "CameraMap"; 
	private static final String FUNCTION_TAG = "com.gardelia.app.traficamera.activity.NaviStartActivity"; 
	
	// 出行方式定义
	private static final int DRIVER_NAVI_METHOD = 0;
	/**
	 * Travel modes stored in mTravelMethod; they select calculateDriverRoute or
	 * calculateWalkRoute.
	 */
	private static final int WALK_NAVI_METHOD = 1;

	// 导航方式定义
	private static final int ROUTE_METHOD = 1;
	/**
	 * Kept in mNaviMethod when a route is requested, so onCalculateRouteSuccess knows whether to
	 * open the emulator fragment or the route fragment.
	 */
	private static final int NAVI_METHOD = 0;

	// 地图点击模式定义
	private static final int MAP_CLICK_NO = 0;
	/**
	 * MAP_CLICK_START to MAP_ADD_CAMERA arm the next map tap; addPointToMap acts on one tap and
	 * then falls back to MAP_CLICK_NO.
	 */
	private static final int MAP_CLICK_START = 1;
	private static final int MAP_CLICK_WAY = 2;
	private static final int MAP_CLICK_END = 3;
	private static final int MAP_ADD_CAMERA = 4;
	
	// 路线计算结果定义
	private static final int GPSNO = 0;
	/**
	 * Result codes of calculateDriverRoute and calculateWalkRoute; calculateRoute shows a toast,
	 * waits for GPS or opens the progress dialog depending on which one comes back.
	 */
	private static final int CALCULATEERROR = 1;
	private static final int CALCULATESUCCESS = 2;
	private static final int CALCULATE_NO_START = 3;
	private static final int CALCULATE_NO_END = 4;

	// 点选择方式定义
	private static final int BY_MY_POSITION = 0;
	/**
	 * These values double as positions in the mPositionMethods drop-down (my position, map
	 * position, search), so ItemClickListener can switch on the clicked position directly.
	 */
	private static final int BY_MAP_POSITION = 1;
	private static final int BY_POI_SEARCH = 2;

	/**
	 * Request codes routed by onActivityResult to onResultOfNewCamera and onResultOfSearch.
	 */
	private static final int REQ_NEW_CAMERA = 1;
	private static final int REQ_SEARCH_POI = 2;
	
	/**
	 * Extra keys shared with the camera, POI search and route activities; KEY_OLD_VALUE carries
	 * the text a field held before a search so a cancelled search can put it back.
	 */
	static final String KEY_CAMERA = "camera";
	public static final String KEY_ADDRESS = "address";
	static final String KEY_OLD_VALUE = "oldValue";
	public static final String KEY_CONTROL_ID = "ControlId";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGTITUDE = "longtitude";
	
	private static final String TAG = CameraMapFragment.class.getName();

	private View rootView;
	private RadioButton radioDrive;
	private RadioButton radioWalk;
	private AutoCompleteTextView mEndPointText;
	private Marker mEndMarker;
	private Button mRouteButton;
	private ArrayAdapter<String> mPositionAdapter;
	private MapView mMapView;
	private String[] mStrategyMethods;
	/**
	 * The lists tell whether a role has a point (empty means unset) and feed the drive route; the
	 * single mStartPoint and mEndPoint fields feed the walk route. The setters keep each list at
	 * zero or one entry.
	 */
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private NaviLatLng mStartPoint = new NaviLatLng();
	private NaviLatLng mEndPoint = new NaviLatLng();
	private NaviLatLng mWayPoint = new NaviLatLng();
	private ImageView mWayImage;
	private Marker mWayMarker;
	private ImageView mStartImage;
	private ProgressDialog mProgressDialog;
	private Button mNaviButton;
	private AutoCompleteTextView mWayPointText;
	private AutoCompleteTextView mStartPointText;
	private AMap mAmap;
	private Marker mStartMarker;
	private Marker mGPSMarker;
	private AMapNavi mAmapNavi;
	private Handler handler;
	private AMapNaviListener mAmapNaviListener;
	private ProgressDialog mGPSProgressDialog;
	private AutoCompleteTextView mStrategyText;
	private ImageView mStrategyImage;
	private ImageView mEndImage;
	/**
	 * True once any fix has arrived; from then on "my position" can be resolved from currLat and
	 * currLng.
	 */
	private boolean mIsGetGPS = false;
	/**
	 * Set when a route request had to wait for a fix; the next fix runs calculateRoute again and
	 * clears it.
	 */
	private boolean mIsStart = false;
	/**
	 * Lets only the first fix move and zoom the camera, so later fixes don't pull the map away
	 * from where the user panned.
	 */
	private boolean autoZoom = true; 
	private int mMapClickMode = MAP_CLICK_NO;
	private int mTravelMethod = DRIVER_NAVI_METHOD;
	/**
	 * Start defaults to my position, while way and end start at -1, meaning no method has been
	 * picked yet.
	 */
	private int startPointMethod = BY_MY_POSITION;
	private int wayPointMethod = -1;
	private int endPointMethod = -1;
	private int mNaviMethod;
	private String oldEditValue;
	private LocationManagerProxy aMapLocManager = null;
	private String[] mPositionMethods;
	private double currLat;
	private double currLng;
	/**
	 * Draft marker for the camera being added; it is null until the first tap in add-camera mode
	 * and is reset to null after a successful submit.
	 */
	private Marker cameraToAdd = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared by the delayed spot-ad task and the 15 s location timeout.
		handler = new Handler();
		TCAgent.onPageStart(getActivity(), PAGE_NAME); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: initResources builds the label arrays the adapters in initView need,
		// initView creates the views and mAmap that initListener and initMapAndNavi use, and the
		// routing bar starts collapsed.
		rootView = inflater.inflate(R.layout.fragment_camera_map, container, false);
		initResources();
		initView(rootView, savedInstanceState);
		initListener();
		showHideRoutingBar(false);
		initMapAndNavi();
		
		MyAdManager.Init(getActivity());
	       
		// With ads off, the ad bar is shrunk to a height of 1 pixel instead of being removed from
		// the layout.
		if (!MyAdManager.isOn())
		{
			RelativeLayout adBar=(RelativeLayout) rootView.findViewById(R.id.adBar);
			ViewGroup.LayoutParams parms = adBar.getLayoutParams();
			parms.height = 1;
			adBar.setLayoutParams(parms);
		}
		else
		{
			// Calendar.DATE is the day of the month, so the stored value is a day number only: a
			// stored 5 matches the 5th of any month and skips the ad on that day.
			final int today = Calendar.getInstance().get(Calendar.DATE);
			final SharedPreferences addLogs = getActivity().getSharedPreferences(ADD_LOG_PREFERENCE, Context.MODE_PRIVATE);
			int lastAd = addLogs.getInt(CAMERA_MAP_LAST_ADD, -1);
			if (lastAd != today)
			{
			       MyAdManager.loadAdBar(
			           getActivity(),
			           (LinearLayout) rootView.findViewById(R.id.adLayout));
			       // The day is stored, and the spot ad shown, only when this task runs 8 s later,
			       // so leaving sooner leaves the stored day unchanged.
			       handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						SharedPreferences.Editor editor = addLogs.edit();
						editor.putInt(CAMERA_MAP_LAST_ADD, today);
						editor.commit();
						MyAdManager.ShowSpotAd(getActivity());
					}
				}, 8000);
			}
	    
			
		}
		return rootView;
	}
	
	@Override
	public void onMapLoaded() {
		// Network location starts only after the map has loaded, so the first fix can move a map
		// that is ready.
		super.onMapLoaded();
		// 地图加载完成后使用网络定位用户位置
		LocateByNetowrk();
	}
	
	private void initView(View rootView, Bundle savedInstanceState)
	{
		mMapView = (MapView) rootView.findViewById(R.id.map);
		// The map view must receive onCreate before getMap is called on it.
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();
		
		// mPositionAdapter has to exist before initPositionEdit runs, because each position field
		// is given this adapter.
		mPositionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.strategy_inputs, mPositionMethods);
		
		mStartPointText = initPositionEdit(rootView, R.id.navi_start_edit);

		mWayPointText = initPositionEdit(rootView, R.id.navi_way_edit);
		
		mEndPointText = initPositionEdit(rootView, R.id.navi_end_edit);
		
		ArrayAdapter<String> strategyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.strategy_inputs, mStrategyMethods);
		mStrategyText = (AutoCompleteTextView) rootView.findViewById(R.id.navi_strategy_edit);
		mStrategyText.setAdapter(strategyAdapter);
		mStrategyText.setDropDownBackgroundResource(R.drawable.whitedownborder);
		// TYPE_NULL keeps the soft keyboard closed, so these fields act as drop-down pickers
		// instead of free text.
		mStrategyText.setInputType(InputType.TYPE_NULL);
		
		mRouteButton = (Button) rootView.findViewById(R.id.navi_route_button);
		mNaviButton = (Button) rootView.findViewById(R.id.navi_navi_button);
		mStartImage = (ImageView) rootView.findViewById(R.id.navi_start_image);
		mWayImage = (ImageView) rootView.findViewById(R.id.navi_way_image);
		mEndImage = (ImageView) rootView.findViewById(R.id.navi_end_image);	
		mStrategyImage = (ImageView) rootView.findViewById(R.id.navi_strategy_image);
		radioDrive = (RadioButton) rootView.findViewById(R.id.navi_driver_button);
		radioWalk = (RadioButton) rootView.findViewById(R.id.navi_walk_button);
	}

	/**
	 * Makes a position field a picker: tapping it opens the method drop-down through onClick, and
	 * choosing an entry goes to an ItemClickListener bound to that field.
	 */
	protected AutoCompleteTextView initPositionEdit(View view, int id) {
		AutoCompleteTextView textView = (AutoCompleteTextView) view.findViewById(id);
		textView.setDropDownBackgroundResource(R.drawable.whitedownborder);
		textView.setInputType(InputType.TYPE_NULL);
		textView.setAdapter(mPositionAdapter);
		textView.setOnClickListener(this);
		textView.setOnItemClickListener(new ItemClickListener(textView));
		return textView;
	}
	
	private void initResources()
	{
		Resources res = getResources();
		mStrategyMethods = new String[] { res.getString(R.string.navi_strategy_speed),
				res.getString(R.string.navi_strategy_cost), res.getString(R.string.navi_strategy_distance),
				res.getString(R.string.navi_strategy_nohighway), res.getString(R.string.navi_strategy_timenojam),
				res.getString(R.string.navi_strategy_costnojam) };
		// The order must match BY_MY_POSITION, BY_MAP_POSITION and BY_POI_SEARCH, because list
		// positions are compared against those constants.
		mPositionMethods = new String[]{ 
				res.getString(R.string.mypoistion),  
				res.getString(R.string.mappoistion), 
				res.getString(R.string.search)};
	}
	
	private void initListener()
	{
		mStrategyText.setOnClickListener(this);
		mRouteButton.setOnClickListener(this);
		mNaviButton.setOnClickListener(this);
		mStartImage.setOnClickListener(this);
		mWayImage.setOnClickListener(this);
		mEndImage.setOnClickListener(this);	
		mStrategyImage.setOnClickListener(this);
		radioDrive.setOnClickListener(this);
		radioWalk.setOnClickListener(this);
		mAmap.setOnMapClickListener(this);
		// Passes the map on to setUpMap, which is defined outside this class.
		setUpMap(mAmap);
	}
	
	private void initMapAndNavi()
	{
		mAmap.setMyLocationEnabled(true);
		// Passes a raw my-location type value to the map.
		mAmap.setMyLocationType(2);
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		TTSController ttsManager = TTSController.getInstance(getActivity());
		ttsManager.init();
		mAmapNavi = AMapNavi.getInstance(getActivity());
		// Any exception from attaching the speech controller is swallowed, and setup of the
		// markers continues.
		try {
			mAmapNavi.setAMapNaviListener(ttsManager);
		} catch (Exception e) {	}
		
		// Four markers are created once here with no position; the set*Point methods and
		// onLocationChangeCommon only move them later.
		mStartMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))));
		mWayMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.way))));
		mEndMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))));
		mGPSMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker))));

	}
	
	/**
	 * 计算路线
	 */
	private void calculateRoute()
	{		
		// Both branches stop on every failure code, so the route progress dialog is shown only
		// after CALCULATESUCCESS, and it is later dismissed by the navigation listener callbacks.
		switch(mTravelMethod)
		{
		   //驾车路线规划
		   case DRIVER_NAVI_METHOD:
			   int driverIndex = calculateDriverRoute();
			   if(driverIndex == CALCULATEERROR)
			   {
				   showToast("路线计算失败,检查参数情况");
				   return;
			   }
			   else if(driverIndex == GPSNO)
			   {
				   // GPSNO returns quietly: the GPS dialog is already up, and
				   // onLocationChangeCommon calls calculateRoute again once a fix arrives.
				   return;
			   }
			   else if(driverIndex == CALCULATE_NO_START || driverIndex == CALCULATE_NO_END)
			   {
				   showToast(driverIndex == CALCULATE_NO_START ? "请设置起点" : "请设置终点");
				   return;
			   }
			   break;
			   
		   case WALK_NAVI_METHOD:
			 //步行路线规划
			   int walkIndex = calculateWalkRoute();
			   if(walkIndex == CALCULATEERROR)
			   {
				   showToast("路线计算失败,检查参数情况");
				   return;
			   }
			   else if(walkIndex == GPSNO)
			   {
				   return;
			   }
			   else if(walkIndex == CALCULATE_NO_START || walkIndex == CALCULATE_NO_END)
			   {
				   showToast(walkIndex == CALCULATE_NO_START ? "请设置起点" : "请设置终点");
				   return;
			   }
			   break;
		}
		showRouteProgressDialog();
	}
	
	/**
	 * Returns one of the calculation result codes. Example: start by my position, way unset (-1),
	 * end picked on the map, and no fix yet, so the first branch shows the GPS dialog and returns
	 * GPSNO.
	 */
	private int calculateDriverRoute()
	{
		int code;
		int driveMode = getDriveMode();
		// 使用我的位置但尚未定位成功时，先等待GPS定位
		if(!(startPointMethod != BY_MY_POSITION && wayPointMethod != BY_MY_POSITION && endPointMethod != BY_MY_POSITION) && !mIsGetGPS)
		{
			showGPSProgressDialog();
			mIsStart = true;
			code = GPSNO;
		} 
		else 
		{
			// The checks run in the order start, way, end, so in one call only the first role set
			// to my position is filled from currLat and currLng.
			if(startPointMethod == BY_MY_POSITION)
			{
				mStartPoints.clear();
				mStartPoints.add(new NaviLatLng(currLat, currLng));
			}
			else if(wayPointMethod == BY_MY_POSITION)
			{
				mWayPoints.clear();
				mWayPoints.add(new NaviLatLng(currLat, currLng));
			}
			else if(endPointMethod == BY_MY_POSITION)
			{
				mEndPoints.clear();
				mEndPoints.add(new NaviLatLng(currLat, currLng));
			}
			
			if(mStartPoints.size() == 0)
			{
				code = CALCULATE_NO_START; 
			}
			else if(mEndPoints.size() == 0)
			{
				code = CALCULATE_NO_END; 
			}
			else {
				// A true return only means the request was accepted; the planned route or the
				// failure comes back later through the navigation listener.
				if(mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, mWayPoints,driveMode))
				{
					code = CALCULATESUCCESS; 
				}
				else {
					code = CALCULATEERROR; 
				}
			}
		}
		 return code;
	}
	
	/**
	 * Works like calculateDriverRoute but ignores the way point and the strategy, since walking
	 * mode disables both fields.
	 */
	private int calculateWalkRoute()
	{
		int code = -1;
		// 使用我的位置但尚未定位成功时，先等待GPS定位
		if(!(startPointMethod != BY_MY_POSITION && endPointMethod != BY_MY_POSITION) && !mIsGetGPS)
		{
			showGPSProgressDialog();
			mIsStart = true;
			code = GPSNO;
		} else {
			if(startPointMethod == BY_MY_POSITION)
			{
				mStartPoint = new NaviLatLng(currLat, currLng);
				mStartPoints.clear();
				mStartPoints.add(mStartPoint);
			}
			else if(endPointMethod == BY_MY_POSITION)
			{
				mEndPoint = new NaviLatLng(currLat, currLng);
				mEndPoints.clear();
				mEndPoints.add(mEndPoint);
			}
			// The lists tell whether a point has been set; the walk route itself is computed from
			// the single start and end fields.
			if(mStartPoints.size() == 0)
				code = CALCULATE_NO_START;
			else if(mEndPoints.size() == 0)
				code = CALCULATE_NO_END;
			else if(mAmapNavi.calculateWalkRoute(mStartPoint,mEndPoint)){
		    	code = CALCULATESUCCESS; 
		    }else {
		    	code = CALCULATEERROR; 
		    }
		}
		return code;
	}
	
	/**
	 * 得到在线计算时的导航模式
	 */
	private int getDriveMode()
	{
		// Matches the text shown in the strategy field against the labels from initResources;
		// empty or unmatched text stays DrivingDefault.
		int strategy = AMapNavi.DrivingDefault;
		String strategyMethod = mStrategyText.getText().toString();
		if (mStrategyMethods[0].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingDefault;
		} else if (mStrategyMethods[1].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingSaveMoney;
		} else if (mStrategyMethods[2].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingShortDistance;
		} else if (mStrategyMethods[3].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingNoExpressways;
		} else if (mStrategyMethods[4].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingFastestTime;
		} else if (mStrategyMethods[5].equals(strategyMethod)) 
		{
			strategy = AMapNavi.DrivingAvoidCongestion;
		} 
		return strategy;
	}
	
	/**
	 * Bound to one position field, so the chosen method is stored for the right role (start, way
	 * or end) by comparing completeView's id.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{

		private AutoCompleteTextView completeView;

		public ItemClickListener(AutoCompleteTextView mView)
		{
			// Fails at once on a null field instead of later inside onItemClick.
			if (mView == null) {
				throw new NullPointerException();
			}
			completeView = mView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (position) {
			case BY_MY_POSITION:
				switch (completeView.getId()) {
				case R.id.navi_start_edit:
					startPointMethod = BY_MY_POSITION;
					break;
				case R.id.navi_way_edit:
					wayPointMethod = BY_MY_POSITION;
					break;
				case R.id.navi_end_edit:
					endPointMethod = BY_MY_POSITION;
					break;
				}
				// Only the hint changes here; the point itself is filled from the current fix when
				// a route is calculated.
				completeView.setHint("我的位置");				
				completeView.setInputType(InputType.TYPE_NULL);		
				completeView.setOnClickListener(CameraMapFragment.this);
				break;

			// Arms mMapClickMode, so the next map tap sets this role in addPointToMap.
			case BY_MAP_POSITION:
				completeView.setOnClickListener(CameraMapFragment.this);
				switch (completeView.getId()) {
				case R.id.navi_start_edit:
					startPointMethod = BY_MAP_POSITION;
					mMapClickMode = MAP_CLICK_START;
					completeView.setHint("点击地图设置起点");
					showToast("点击地图设置起点");
					break;
				case R.id.navi_way_edit:
					mMapClickMode = MAP_CLICK_WAY;
					wayPointMethod = BY_MAP_POSITION;
					showToast("点击地图设置途经点");
					completeView.setHint("点击地图设置途经点");
					break;
				case R.id.navi_end_edit:
					mMapClickMode = MAP_CLICK_END;
					endPointMethod = BY_MAP_POSITION;
					showToast("点击地图设置终点");
					completeView.setHint("点击地图设置终点");
					break;
				}
				completeView.setInputType(InputType.TYPE_NULL);
				break;

			case BY_POI_SEARCH:
				// The field id and its previous text go with the search so onResultOfSearch can
				// find the field again and restore the old text if the search is cancelled.
				Intent poiSearchIntent = new Intent(getActivity(), PoiKeywordSearchActivity.class);
				poiSearchIntent.putExtra(KEY_CONTROL_ID, completeView.getId());
				poiSearchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				poiSearchIntent.putExtra(KEY_OLD_VALUE, oldEditValue);
				// Started from the activity rather than the fragment, so the result reaches this
				// fragment only if the activity passes it to onActivityResult.
				getActivity().startActivityForResult(poiSearchIntent, REQ_SEARCH_POI);
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Submit button from the new-camera info window; it passes the draft marker's position and
		// its title (the geocoded address once that has arrived) to the camera form.
		case R.id.submit:
			try{
				Intent newCamIntent = new Intent(getActivity(), NewCameraActivity.class);
				newCamIntent.putExtra(KEY_LATITUDE, cameraToAdd.getPosition().latitude);
				newCamIntent.putExtra(KEY_LONGTITUDE, cameraToAdd.getPosition().longitude);
				newCamIntent.putExtra(KEY_ADDRESS, cameraToAdd.getTitle());
				newCamIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(newCamIntent,REQ_NEW_CAMERA);
			} 
			catch (Exception e){
				ToastUtil.show(getActivity(), ":( 添加失败，请稍后重试 :(");
			}
			break;
		case  R.id.navi_driver_button:
		case  R.id.navi_walk_button:
			// The radio buttons use click listeners, so onCheckedChanged is called by hand with a
			// null group and the clicked id.
			RadioButton radio = (RadioButton) v; 
			radio.setChecked(true);
			onCheckedChanged(null, v.getId());
			break;
		case R.id.navi_start_edit:
		case R.id.navi_start_image:
			// Stores the current text for a possible cancelled search, then sets a fresh adapter
			// before the drop-down opens.
			oldEditValue = mStartPointText.getText().toString();
			mPositionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.strategy_inputs, mPositionMethods);
			mStartPointText.setAdapter(mPositionAdapter);
			mStartPointText.showDropDown();
			break;	
		case R.id.navi_way_edit:
		case R.id.navi_way_image:
			oldEditValue = mWayPointText.getText().toString();
			mPositionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.strategy_inputs, mPositionMethods);
			mWayPointText.setAdapter(mPositionAdapter);
			mWayPointText.showDropDown();
			break;	
		case R.id.navi_end_edit:
		case R.id.navi_end_image:
			oldEditValue = mEndPointText.getText().toString();
			mPositionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.strategy_inputs, mPositionMethods);
			mEndPointText.setAdapter(mPositionAdapter);
			mEndPointText.showDropDown();
			break;
		case R.id.navi_strategy_edit:
		case R.id.navi_strategy_image:
			mStrategyText.showDropDown();
			break;
		case R.id.navi_route_button:
			// Route and navi buttons share calculateRoute; only mNaviMethod differs, and it is
			// read later when the route succeeds.
			mNaviMethod = ROUTE_METHOD;
			calculateRoute();
			break;
		case R.id.navi_navi_button:
			mNaviMethod = NAVI_METHOD;
			calculateRoute();
			break;
		case R.id.new_camera:
			// The next map tap places or moves the draft camera marker through addCamera.
			mMapClickMode = MAP_ADD_CAMERA;
			ToastUtil.show(getActivity(), "请点击地图上要添加摄像头的位置并拖动摄像头调整位置，然后点击摄像头图标，再选择提交");
			break;
		case R.id.navi_show_hide_button:
		    showHideRoutingBar(true);
			break;
		case R.id.navi_button_add_rec:
			Intent addRecIntent = new Intent(getActivity(), NewRecordActivity.class);
			addRecIntent.putExtra("isNew", true);
			addRecIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(addRecIntent);
			break;
		}
	}
	
	/**
	 * Works as a toggle. With isShow true and a current height of 0, both the panel and the radios
	 * become WRAP_CONTENT; in every other case both become 0, so a second show request hides the
	 * bar again.
	 */
	private void showHideRoutingBar(boolean isShow) {
		LinearLayout radios = (LinearLayout) rootView.findViewById(R.id.navi_radio_buttons);
		LinearLayout mParamPanel = (LinearLayout) rootView.findViewById(R.id.navi_param_panel);
	    ViewGroup.LayoutParams layoutParams = mParamPanel.getLayoutParams();
	    ViewGroup.LayoutParams radioParams = radios.getLayoutParams();
	    if (isShow && layoutParams.height <= 0)
	    {
	    	layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    	radioParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    }
	    else
	    {
	    	layoutParams.height = 0;
	    	radioParams.height = 0;
	    }
	    mParamPanel.setLayoutParams(layoutParams);
	    radios.setLayoutParams(radioParams);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{	
		switch (checkedId)
		{
		// The other radio is unchecked by hand, since the buttons are driven by clicks here rather
		// than by a group.
		case R.id.navi_driver_button:
			mTravelMethod = DRIVER_NAVI_METHOD;
			mWayPointText.setEnabled(true);
			mStrategyText.setEnabled(true);
			mWayImage.setEnabled(true);
			mStrategyImage.setEnabled(true);
			radioWalk.setChecked(false);
			break;
		case R.id.navi_walk_button:
			mTravelMethod = WALK_NAVI_METHOD;
			mWayPointText.setEnabled(false);
			mStrategyText.setEnabled(false);
			mWayImage.setEnabled(false);
			mStrategyImage.setEnabled(false);
			// Switching to walking removes the way point from the map and from the list, so a
			// later drive route won't use a stale one.
			mWayMarker.setPosition(null);
			mWayPoints.clear();	
			radioDrive.setChecked(false);
			break;
		}
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
	     super.onMapClick(latLng);
		 // Without an armed mode, a tap is only handled by the inherited onMapClick.
		 if (mMapClickMode != MAP_CLICK_NO)
		     addPointToMap(latLng);
	}
	
    
	private void addPointToMap(LatLng latLng)
	{
		switch (mMapClickMode) {
		case MAP_CLICK_START:
			setStartPoint(latLng);
			setTextDescription(mStartPointText, "已成功设置起点");
			break;
		case MAP_CLICK_WAY:
			setWayPoint(latLng);
			setTextDescription(mWayPointText, "已成功设置途经点");
			break;
		case MAP_CLICK_END:
			setEndPoint(latLng);
			setTextDescription(mEndPointText, "已成功设置终点");
			break;
		case MAP_ADD_CAMERA:
			addCamera(latLng);
			break;
		}
		// Each armed mode handles a single tap, so picking another point needs a new choice from
		// the menu or drop-down.
		mMapClickMode = MAP_CLICK_NO;
	}
	
	
	private void addCamera(LatLng latLng)
	{
		// Only one draft marker exists at a time: the first tap creates it, draggable and anchored
		// at its bottom centre, and later taps just move it.
		if (cameraToAdd == null)
		{
	        MarkerOptions mo = new MarkerOptions().icon(
	        		BitmapDescriptorFactory.fromBitmap(
	        				BitmapFactory.decodeResource(getResources(), R.drawable.camera_add)));
			mo.position(latLng)
				.title(String.format("抓拍外地车摄像头-(%f,%f)", latLng.latitude, latLng.longitude))
				.draggable(true)
				.visible(true)
				.anchor(0.5f, 1)
				.period(50);
			cameraToAdd = mAmap.addMarker(mo);
		}
		else
		{
			cameraToAdd.setPosition(latLng);
		}
		// A LatLng object marks the marker as an unsaved camera, which makes getInfoWindow build
		// the submit window for it.
		cameraToAdd.setObject(latLng);		
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
	    geocoderSearch.setOnGeocodeSearchListener(this);
	    
	    LatLonPoint latlon = new LatLonPoint(latLng.latitude, latLng.longitude);
		// Reverse-geocodes within a 200 m radius; the answer arrives in onRegeocodeSearched and
		// replaces the coordinate title.
		RegeocodeQuery query = new RegeocodeQuery(latlon, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Do nothing
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Treats 0 as success; any other code leaves the coordinate title in place.
		if (rCode == 0) 
		{
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null)
			{				
  			   String addressName = result.getRegeocodeAddress().getFormatAddress();
				// The draft may have been submitted and cleared before the answer arrives, hence
				// the null check.
				if (cameraToAdd != null)
					cameraToAdd.setTitle(addressName);
			}
		} 
		else 
		{
			Log.w(TAG, "Failed to get the address name of the new camera");
		}
	}
	
	//坐标转换
	protected void setWayPoint(LatLng latLng)
	{
		// setWayPoint, setEndPoint and setStartPoint turn a map LatLng into a NaviLatLng, move the
		// matching marker, and replace the role's one-entry list.
		NaviLatLng naviLatLng = new NaviLatLng(latLng.latitude, latLng.longitude);
		mWayMarker.setPosition(latLng);
		mWayPoints.clear();
		mWayPoint = naviLatLng;	
		mWayPoints.add(mWayPoint);
	}
	
	protected void setEndPoint(LatLng latLng)
	{
		NaviLatLng naviLatLng = new NaviLatLng(latLng.latitude, latLng.longitude);
		mEndMarker.setPosition(latLng);
		mEndPoints.clear();
		mEndPoint = naviLatLng;	
		mEndPoints.add(mEndPoint);
	}
	
	protected void setStartPoint(LatLng latLng)
	{
		NaviLatLng naviLatLng = new NaviLatLng(latLng.latitude, latLng.longitude);
		mStartMarker.setPosition(latLng);
		mStartPoint = naviLatLng;	
		mStartPoints.clear();
		mStartPoints.add(mStartPoint);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case REQ_NEW_CAMERA:
			onResultOfNewCamera(resultCode, data);
			break;
		case REQ_SEARCH_POI:
			onResultOfSearch(resultCode, data);
			break;		
		}		
	}

	private void onResultOfNewCamera(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
		{
			// After a successful submit, the saved camera object (when there is one) replaces the
			// LatLng, so the marker now uses the standard camera info window, and the field is
			// cleared so the next add creates a new marker.
			cameraToAdd.hideInfoWindow();
			TrafficCamera cam = (TrafficCamera) data.getBundleExtra(
					      CameraMapFragment.KEY_CAMERA).get(CameraMapFragment.KEY_CAMERA);	
			if (cam != null)
				cameraToAdd.setObject(cam);
			cameraToAdd = null;
		}
	}

	protected void onResultOfSearch(int resultCode, Intent data)
	{
		// The control id is read before the result code, because both the success and the cancel
		// branch need the field it names.
		int ctrlId = data.getIntExtra(KEY_CONTROL_ID, -1);			
		AutoCompleteTextView edit = (AutoCompleteTextView)rootView.findViewById(ctrlId);							
		if (resultCode == Activity.RESULT_OK) 
		{										
			if (ctrlId == -1)		 
				Log.e(TAG,"Incorrect return value from PoiSearchActivity");						 
			 else									
			 {										
				 // -1 is the fallback for missing coordinates; with a valid control id the point
				 // is set from whatever came back.
				 double lat = data.getDoubleExtra(KEY_LATITUDE, -1);		
				 double lng = data.getDoubleExtra(KEY_LONGTITUDE, -1);
				 String addr = data.getStringExtra(KEY_ADDRESS);
				 edit.setText(addr);
				 LatLng latLng = new LatLng(lat, lng);
				 
				 switch (ctrlId) 
				 {
				 case R.id.navi_start_edit:
					 startPointMethod = BY_POI_SEARCH;
					 setStartPoint(latLng);
					 break;	
				 case R.id.navi_way_edit:
					 wayPointMethod = BY_POI_SEARCH;
					 setWayPoint(latLng);
					 break;	
				 case R.id.navi_end_edit:
					 endPointMethod = BY_POI_SEARCH;
					 setEndPoint(latLng);
					 break;	
				 }
 			  } 
		} 									
		else  {										
			 // On cancel the text saved in onClick before the search is put back into the field.
			 String oldValue = data.getStringExtra(KEY_OLD_VALUE);					
			 edit.setText(oldValue);								
	     }
	}

	/**
	 * Built once and cached, so onResume and onPause register and remove the same instance.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onTrafficStatusUpdate()
				{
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
					// Fixes arriving during navigation go through the same path as location
					// updates.
					onLocationChangeCommon(location.getCoord().getLatitude(), location.getCoord().getLongitude());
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
					// Picks the destination fragment from mNaviMethod set by the button pressed,
					// and hands it the latest fix.
					dissmissProgressDialog();
                    Class<? extends Fragment> dstFragment = null;
                    Bundle args = new Bundle();
					switch (mNaviMethod) 
					{
					case NAVI_METHOD:
						dstFragment = NaviEmulatorFragment.class;
						break;
					case ROUTE_METHOD:
						dstFragment = NaviRouteFragment.class;
						break;
					}
					args.putDouble(KEY_LATITUDE, currLat);
					args.putDouble(KEY_LONGTITUDE, currLng);
					((MainActivity)getActivity()).startFragmet(dstFragment, args);
				}

				@Override
				public void onCalculateRouteFailure(int arg0) {
					// Failure also closes the "route planning" dialog opened by calculateRoute.
					dissmissProgressDialog();
					showToast("路径规划出错");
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
				public void onNaviInfoUpdated(AMapNaviInfo naviinfo)
				{
				}
			};
		}
		return mAmapNaviListener;
	}
	
	/**
	 * 显示Toast消息
	 * @param message
	 */
	private void showToast(String message)
	{
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 设置文字描述
	 */
	private void setTextDescription(TextView textView, String description)
	{
		textView.setText(description);
	}
	
	private void showRouteProgressDialog()
	{
		// One route dialog is created lazily and reused; it is separate from the GPS dialog, so
		// each can be dismissed on its own.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("线路规划中");
		mProgressDialog.show();
	}
	
	private void dissmissProgressDialog()
	{
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	private void showGPSProgressDialog()
	{
		showProgressDialog("GPS定位中");
	}
	
	/**
	 * Reuses the GPS dialog and only changes its message; a null message throws AssertionError.
	 */
	protected void showProgressDialog(String msg) {
		if(msg == null){
			throw new AssertionError("msg can not be null ");
		}
		if (mGPSProgressDialog == null)
		{
			mGPSProgressDialog = new ProgressDialog(getActivity());
		}
		mGPSProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mGPSProgressDialog.setIndeterminate(false);
		mGPSProgressDialog.setCancelable(true);
		mGPSProgressDialog.setMessage(msg);
		mGPSProgressDialog.show();
	}
	
	private void dissmissGPSProgressDialog()
	{
		if (mGPSProgressDialog != null)
			mGPSProgressDialog.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Exceptions from the map view are swallowed here, and in onResume and onDestroy, so the
		// fragment's own lifecycle still completes.
		try{
		    mMapView.onSaveInstanceState(outState);
		}catch (Exception e)
		{
			// Ignored
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(PAGE_NAME); 
		super.onResume();
		try{
		   mMapView.onResume();	
		}catch (Exception e)
		{
			// Ignored
		}
		// The navigation listener and GPS are attached on every resume and released in onPause, so
		// fixes and route results only arrive while the fragment is visible.
		AMapNavi.getInstance(getActivity()).setAMapNaviListener(getAMapNaviListener());
		mAmapNavi.startGPS();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME); 
		super.onPause();
		mMapView.onPause();	
		AMapNavi.getInstance(getActivity()).removeAMapNaviListener(getAMapNaviListener());
		// Started again in onResume.
		mAmapNavi.stopGPS();
	}
	
	@Override
	public void onDestroy() {
		// Releases the ad manager's receiver, then the map, navigation engine, location proxy and
		// speech controller.
		SpotManager.getInstance(getActivity()).unregisterSceenReceiver();  
		try{
		   mMapView.onDestroy();
		}catch (Exception e)
		{
			// Do nothing
		}
		super.onDestroy();
		AMapNavi.getInstance(getActivity()).destroy();
		// Network updates that kept running after a fix end with the fragment.
		LocationManagerProxy.getInstance(getActivity()).removeUpdates(this);
		LocationManagerProxy.getInstance(getActivity()).destory();
		TTSController.getInstance(getActivity()).stopSpeaking();
		TTSController.getInstance(getActivity()).destroy();
	}
	
	/**
	 * Platform and library location callbacks both funnel into onLocationChangeCommon; the
	 * provider status callbacks are not used.
	 */
	@Override
	public void onLocationChanged(Location location) {		
		onLocationChangeCommon(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Null fixes are ignored instead of clearing the stored position.
		if (aLocation != null) 
		    onLocationChangeCommon(aLocation.getLatitude(), aLocation.getLongitude());
	}
	
	private void LocateByNetowrk() {
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		// Network location with a 10000 ms interval and a 15 m minimum distance, reported to this
		// fragment's onLocationChanged.
		aMapLocManager.requestLocationData(	LocationProviderProxy.AMapNetwork,
								10000, 15, this);
		aMapLocManager.setGpsEnable(true);
		// If no fix has arrived after 15 s, network updates are stopped and the proxy destroyed;
		// otherwise onDestroy stops them. The field is cleared either way.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (aMapLocManager != null && !mIsGetGPS) {
					aMapLocManager.removeUpdates(CameraMapFragment.this);
					aMapLocManager.destory();
				}
				aMapLocManager = null;
			}
		}, 15 * 1000);
	}
	
	/**
	 * Every fix, whatever its source, comes here: it updates the stored position and GPS marker,
	 * closes the GPS dialog, retries a pending route, zooms and traces on the first fix only, and
	 * then refreshes the nearby cameras.
	 */
	private void onLocationChangeCommon(double latitude, double longtitude)
	{
		currLat = latitude; 
		currLng = longtitude;
		mIsGetGPS = true;
		mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		dissmissGPSProgressDialog();
		// calculateRoute runs with mIsGetGPS already true, so it can't return GPSNO again;
		// mIsStart is cleared right after.
		if (mIsStart)
		{
			calculateRoute();
			mIsStart = false;
		}
		
		if (autoZoom)
		{
			float startZoom = 13;
			mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longtitude), startZoom));
			autoZoom = false;
			UserManager.trace(
					getActivity(),
					FUNCTION_TAG, latitude, longtitude,
					ConfigReader.getTermModel(),
					ConfigReader.getOsVersion());	
		}
		
		broadcastCameras(latitude, longtitude);
	}
	
	@Override
	public View getInfoWindow(Marker mo)
	{
		// Chooses the window by the object stored on the marker: a saved camera uses the inherited
		// window, a LatLng draft uses the submit window, and anything else gets no window.
		View infoWindow = null;
		if (mo.getObject() instanceof TrafficCamera)
		      infoWindow = super.getInfoWindow(mo);
		else if (mo.getObject() instanceof LatLng)
			  infoWindow = newCameraInfoWindow(mo);
		else
			Log.e(TAG, "Unhandled Marker type");
		return infoWindow;
	}
	
	@SuppressLint("InflateParams")
	private View newCameraInfoWindow(Marker marker)
	{
		View infoWindow = getActivity().getLayoutInflater().inflate(
				R.layout.info_window_new_camera, null);		
		TextView title = (TextView)infoWindow.findViewById(R.id.title);
		title.setText(marker.getTitle());	
		TextView submit = (TextView)infoWindow.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Records this marker as the one whose window is on screen.
		displayedMarker = marker;
		return infoWindow;
	}
	
	/**
	 * Back is absorbed (false) when it can undo something: an armed map-click mode is cancelled
	 * alone, while collapsing an open routing bar and hiding the draft camera marker can both
	 * happen on one press. Returns true when none applied or for any other key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		LinearLayout mParamPanel = (LinearLayout) rootView.findViewById(R.id.navi_param_panel);
	    ViewGroup.LayoutParams layoutParams = mParamPanel.getLayoutParams();
	    boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMapClickMode != MAP_CLICK_NO)
			{
				mMapClickMode = MAP_CLICK_NO;
				return false;
			}
			else if (layoutParams.height != 0)
			{
	            showHideRoutingBar(false);
	            ret = false;
			}
			if (cameraToAdd != null && cameraToAdd.getPosition() != null)
			{
				// Hiding the draft marker keeps cameraToAdd, so the next tap in add-camera mode
				// moves it back into view.
				cameraToAdd.setPosition(null);
				ret = false;
			}
			if (!ret)
			    return ret;
		} 
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.camera_map, menu);
		return true;
	}

	/**
	 * Hands this fragment back as the click handler for the caller; onClick also serves ids such
	 * as new_camera and navi_show_hide_button.
	 */
	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}
	
    @Override
    public void onDetach() {
		super.onDetach();
		TCAgent.onPageEnd(getActivity(), PAGE_NAME); 
    }

}
