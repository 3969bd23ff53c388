/*
 * Runs live GPS navigation in an AMapNaviView whose display options come from seven fields. The
 * fields start from their defaults, are overwritten from the fragment arguments in onCreate and
 * from the activity's intent extras on every onResume, and are then pushed into the view as one
 * AMapNaviViewOptions. The view's settings button sends the current values to NaviSettingActivity
 * under the same keys that processBundle reads. The first creation in the process also shows a
 * spot ad, and every creation logs a trace with the latitude and longtitude arguments.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.user.UserManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment") public class NaviCustomFragment extends NaviFragment implements
        AMapNaviViewListener {
    private boolean mDayNightFlag = false;
    private boolean mDeviationFlag = true;
    private boolean mJamFlag = true;
    private boolean mTrafficFlag = true;
    private boolean mCameraFlag = true;
    private boolean mScreenFlag = true;
    private int mThemeStle;
    private View rootView;
    /**
     * Static, so it counts creations across all instances in the process; with AD_COUNT at 1, only
     * the first creation shows the ad.
     */
    private static int adCount = 0;
    private static final int AD_COUNT = 1;
    
    private static final String FUNCTION_TAG = "com.gardelia.app.traficamera.activity.NaviCustomActivity";
    private static final String PAGE_NAME = "NavigationSettings";
    
    public NaviCustomFragment() {
        // Tells NaviFragment which layout to inflate and which view id holds the AMapNaviView.
        super(R.layout.activity_navicustom, R.id.customnavimap);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The route preview passes the theme in the arguments, not in the activity's intent.
        processBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        TCAgent.onPageStart(getActivity(), PAGE_NAME); 
        
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Starts GPS-mode navigation on the shared AMapNavi instance; the route listener is
        // attached later, in NaviFragment.onResume.
        AMapNavi.getInstance(getActivity()).startNavi(AMapNavi.GPSNaviMode);
        
        initView(savedInstanceState);
        
        if(adCount < AD_COUNT)
            MyAdManager.ShowSpotAd(getActivity());
        
        adCount++;
        
        // Requires the arguments to be set, since getArguments() would otherwise be null; a
        // missing key reads as 0.0. The keys must be spelled exactly as written here.
        double lat = getArguments().getDouble("latitude");
        double lon = getArguments().getDouble("longtitude");        
        
        UserManager.trace(getActivity(), FUNCTION_TAG, lat, lon, "", "");
        
        return rootView;
    }

    private void initView(Bundle savedInstanceState) {
            
        mMapView.setAMapNaviViewListener(this);
        
        setAmapNaviViewOptions();
    }

    private void setAmapNaviViewOptions() {
        // Returns without effect if the map view has not been found yet.
        if (mMapView == null) {
            return;
        }
        // A fresh options object each time, so every value is written out, not only the ones that
        // changed.
        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

        viewOptions.setSettingMenuEnabled(true);
        viewOptions.setNaviNight(mDayNightFlag);
        viewOptions.setReCalculateRouteForYaw(mDeviationFlag);
        viewOptions.setReCalculateRouteForTrafficJam(mJamFlag);
        viewOptions.setTrafficInfoUpdateEnabled(mTrafficFlag);
        viewOptions.setCameraInfoUpdateEnabled(mCameraFlag);
        viewOptions.setScreenAlwaysBright(mScreenFlag);
        viewOptions.setNaviViewTopic(mThemeStle);
        mMapView.setViewOptions(viewOptions);
        
    }

    /**
     * These view callbacks are left empty; only cancel and settings are acted on.
     */
    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviCancel() {
        // Drawer pages are never on the back stack, so emptying it returns to the camera map.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    @Override
    public void onNaviSetting() {
        // Packs the current values under the same keys that processBundle reads, so values that
        // come back through an intent keep their meaning.
        Bundle bundle = new Bundle();
        bundle.putInt("theme", mThemeStle);
        bundle.putBoolean("daynightmode", mDayNightFlag);
        bundle.putBoolean("deviationrecalculation", mDeviationFlag);
        bundle.putBoolean("jamrecalculation", mJamFlag);
        bundle.putBoolean("trafficbroadcast", mTrafficFlag);
        bundle.putBoolean("camerabroadcast", mCameraFlag);
        bundle.putBoolean("screenon", mScreenFlag);
        Intent intent = new Intent(getActivity(), NaviSettingActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onNaviMapMode(int arg0) {
        
    }
    

    /**
     * Missing booleans keep their current value, but a missing theme reads as 0, so any non-null
     * bundle without "theme" resets mThemeStle to 0. A null bundle changes nothing.
     */
    private void processBundle(Bundle bundle) {
        if (bundle != null) {

            mDayNightFlag = bundle.getBoolean("daynightmode", mDayNightFlag);
            mDeviationFlag = bundle.getBoolean("deviationrecalculation",
                    mDeviationFlag);
            mJamFlag = bundle.getBoolean("jamrecalculation", mJamFlag);
            mTrafficFlag = bundle.getBoolean("trafficbroadcast", mTrafficFlag);
            mCameraFlag = bundle.getBoolean("camerabroadcast", mCameraFlag);
            mScreenFlag = bundle.getBoolean("screenon", mScreenFlag);
            mThemeStle = bundle.getInt("theme");
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, after onCreate has read the arguments, so intent extras win for
        // the same key. For example, arguments with daynightmode true and extras with daynightmode
        // false end with night mode off.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        processBundle(bundle);
        setAmapNaviViewOptions();

        // MobclickAgent's page timing runs from onResume to onPause; TCAgent's runs from
        // onCreateView to onDetach.
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(PAGE_NAME);
        super.onPause();
    }
    

    @Override
    public void onDetach() {
        // NaviFragment.onDetach ends its own page first, so both page names are closed, the base
        // one before this one.
        super.onDetach(); 
        
        TCAgent.onPageEnd(getActivity(), PAGE_NAME);
    }
    
}
