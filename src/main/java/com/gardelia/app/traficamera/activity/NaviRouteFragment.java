/*
 * Shows a route already planned by the shared AMapNavi instance on a map, with its length, time
 * and toll cost, and lets the user pick a guidance theme before starting navigation. The lifecycle
 * methods forward to the MapView and report page starts and ends to two analytics agents. onCreate
 * loads the theme names first, because initView builds the drop-down adapter from them. initView
 * must run before initNavi, which fills the overlay and text views that initView creates. Start
 * passes the theme number and the coordinates received in the arguments on to NaviCustomFragment.
 */
package com.gardelia.app.traficamera.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.MainApplication;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.user.UserManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 路径规划页面
 */
public class NaviRouteFragment extends AMapFragment implements View.OnClickListener,AMap.OnMapLoadedListener{
    /**
     * Static, so the count is shared by every instance in the process; with AD_COUNT at 1, ads
     * load only on the first view creation and never again until the process restarts.
     */
    private static int adCount; 
	private static final int AD_COUNT=1;
	private static final String PAGE_NAME="Routing";
	private static final String FUNCTION_TAG="com.gardelia.app.traficamera.activity.NaviRouteActivity";
	private AMapNavi mAmapNavi;
	private RouteOverLay mRouteOverLay;
	private AMap mAmap;
	private String[] mTheme;
	private ImageView mRouteBackView;
	private TextView mRouteDistanceView;
	private TextView mRouteTimeView;
	private TextView mRouteCostView;
	private AutoCompleteTextView mThemeText;
	private ImageView mThemeImage;
	private Button mStartNaviButton;
	private MapView mMapView;
	private boolean mIsMapLoaded = false;
    private double latitude;
    private double longtitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResources();
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME); 
		mMapView.onPause();
		super.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fragment restored on the back stack has no view, so these two calls are tried as in
		// CameraMapFragment.
		try{
			mMapView.onSaveInstanceState(outState);
		}catch (Exception e)
		{
			// Ignored
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		try{
			// Any failure from the map view is swallowed so that super.onDestroy still runs.
			mMapView.onDestroy();
		}catch (Exception e)
		{
			// Ignored
		}
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the TCAgent.onPageEnd call in onDetach.
		TCAgent.onPageStart(getActivity(), PAGE_NAME);
		
		View rootView = inflater.inflate(R.layout.activity_route, container, false);
		initView(rootView,savedInstanceState);
		MainApplication.getInstance().addActivity(getActivity());
		// Runs after initView because it writes into mRouteOverLay and the route text views.
		initNavi();
		if(adCount < AD_COUNT){
			MyAdManager.loadAdBar(getActivity(), (LinearLayout)rootView.findViewById(R.id.adLayout));
			MyAdManager.ShowSpotAd(getActivity());
		}
		adCount++;
        // getArguments must not be null here, so the fragment has to be started with an arguments
        // Bundle; a missing key reads as 0.0, which is passed on to tracing and to the next
        // fragment.
        this.latitude = getArguments().getDouble("latitude");
        this.longtitude = getArguments().getDouble("longtitude");
        UserManager.trace(getActivity(), FUNCTION_TAG, latitude, longtitude, null, null);
        
		return rootView;
	}
	
	private void initResources() {
		Resources res = getResources();
		mTheme = new String[] { 
                res.getString(R.string.theme_blue),
                res.getString(R.string.theme_pink), 
                res.getString(R.string.theme_white) };
	}
	
	private void initView(View view,Bundle savedInstanceState) {
		mStartNaviButton = (Button) view.findViewById(R.id.routestartnavi);
		mRouteBackView = (ImageView) view.findViewById(R.id.route_back_view);
		mThemeText = (AutoCompleteTextView) view.findViewById(R.id.navi_theme_text);
		mThemeText.setInputType(InputType.TYPE_NULL);
		ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.strategy_inputs, mTheme);
		mThemeText.setAdapter(themeAdapter);
		mThemeText.setDropDownBackgroundResource(R.drawable.whitedownborder);
		mThemeImage = (ImageView) view.findViewById(R.id.navi_theme_image);
		mRouteDistanceView = (TextView) view.findViewById(R.id.navi_route_distance);
		mRouteTimeView = (TextView) view.findViewById(R.id.navi_route_time);
		mRouteCostView = (TextView) view.findViewById(R.id.navi_route_cost);
		mMapView = (MapView) view.findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();

		mThemeImage.setOnClickListener(this);
		mThemeText.setOnClickListener(this);
		mStartNaviButton.setOnClickListener(this);
		mRouteBackView.setOnClickListener(this);
		mRouteOverLay= new RouteOverLay(mAmap, null);
		setUpMap(mAmap);
	}

	/**
	 * If no path has been planned yet, the overlay and the text views are left as they are.
	 */
	private void initNavi() {
		mAmapNavi = AMapNavi.getInstance(getActivity());
		AMapNaviPath naviPath = mAmapNavi.getNaviPath();
		if (naviPath != null) {
			mRouteOverLay.setRouteInfo(naviPath);
			mRouteOverLay.addToMap();
			// Zooming needs a loaded map; if the map is not loaded yet, onMapLoaded does the zoom
			// later.
			if(mIsMapLoaded)
				mRouteOverLay.zoomToSpan();
            // Divides the length by 1000 and truncates to one decimal: 12345 becomes 12.345, times
            // 10 is 123.45, cast to int gives 123, divided by 10 gives 12.3.
            double length = (int) (((double) naviPath.getAllLength() / 1000) * 10) / (double) 10;
            // Rounds up in units of 60: 61 becomes 120 / 60 = 2, 60 becomes 119 / 60 = 1, and 0
            // stays 0.
            int time = (naviPath.getAllTime() + 59) / 60;
            int cost = naviPath.getTollCost();
            mRouteDistanceView.setText(String.valueOf(length));
            mRouteTimeView.setText(String.valueOf(time));
            mRouteCostView.setText(String.valueOf(cost));
		}

	}
	

	/**
	 * 导航开始界面主题
	 * 
	 * */

	private int getThemeStyle(final String theme) {
		// Any text that matches none of the three names, such as an empty field before the user
		// picks, gives style 1, the same as the first theme.
		int themeStyle = 1;
		if (mTheme[0].equals(theme))
			themeStyle = 1;
		else if (mTheme[1].equals(theme))
			themeStyle = 2;
		else if ((mTheme[2].equals(theme)))
			themeStyle = 3;
		return themeStyle;

	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.route_back_view:
			getFragmentManager().popBackStack();
			break;
		case R.id.routestartnavi:
			bundle = new Bundle();
			bundle.putInt("theme", getThemeStyle(mThemeText.getText()
					.toString()));
            bundle.putDouble("latitude", this.latitude);
            bundle.putDouble("longtitude", this.longtitude);
			((MainActivity)getActivity()).startFragmet(NaviCustomFragment.class, bundle);
			break;
		// The text field takes no typed input, so a tap on it, or on the image beside it, only
		// opens the theme list.
		case R.id.navi_theme_text:
		case R.id.navi_theme_image:
			mThemeText.showDropDown();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		// Recorded so that a later initNavi can zoom right away instead of waiting.
		mIsMapLoaded = true;
		if(mRouteOverLay!=null)
			mRouteOverLay.zoomToSpan();	
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
		TCAgent.onPageEnd(getActivity(), PAGE_NAME);
	}

	
}
