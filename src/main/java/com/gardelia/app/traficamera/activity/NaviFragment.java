/*
 * Base fragment for navigation screens: it inflates the layout and map view whose ids a subclass
 * passes to the constructor, and forwards the fragment's lifecycle calls to that AMapNaviView. A
 * single AMapNaviListener, made on first use and kept in a field, is attached to the shared
 * AMapNavi in onResume and detached in onPause. The listener redraws the route overlay when
 * navigation starts, when a route is calculated and when the route is recalculated after leaving
 * it. On each location update it passes the position to broadcastCameras when ConfigReader enables
 * spoken cameras.
 */
package com.gardelia.app.traficamera.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.tendcloud.tenddata.TCAgent;

import net.youmi.android.spot.SpotManager;

public class NaviFragment extends AMapFragment {

    /**
     * Set in onCreateView; the lifecycle methods below dereference it and so assume the view was
     * created.
     */
    protected AMapNaviView mMapView = null;
    private int layoutId;
    private int mapId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static final String PAGE_NAME = "Navigation";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TCAgent.onPageStart(getActivity(), PAGE_NAME); 
        
        View view = inflater.inflate(layoutId, container, false);

        initView(view, savedInstanceState);

        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        mMapView = (AMapNaviView) view.findViewById(mapId);
        // The map view gets onCreate with the saved state before its map is handed to setUpMap.
        mMapView.onCreate(savedInstanceState);
        setUpMap(mMapView.getMap());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets the map view save its own state into the fragment's bundle.
        mMapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        
        SpotManager.getInstance(getActivity()).unregisterSceenReceiver();
        // Ends the map view's lifecycle together with the fragment's.
        mMapView.onDestroy();
        super.onDestroy();
    }

    public NaviFragment(int layoutid, int mapid) {
        layoutId = layoutid;
        mapId = mapid;

    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure here is logged and skipped, so the navigation listener below is still
        // attached; String.valueOf prints "null" for an exception without a message.
        try {
            mMapView.onResume();
        } catch (Exception e) {
            Log.e("NAV", String.valueOf(e.getMessage()));
        }
        // Attached on every resume and removed on every pause, so navigation events reach this
        // fragment only while it is in the foreground.
        AMapNavi.getInstance(this.getActivity()).setAMapNaviListener(
                getAMapNaviListener());

    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // Removal needs the same object that was attached, which the cached listener provides.
        AMapNavi.getInstance(this.getActivity()).removeAMapNaviListener(
                getAMapNaviListener());
        super.onPause();
    }

    /**
     * Cached by getAMapNaviListener so that attach and detach use one instance.
     */
    protected AMapNaviListener mAmapNaviListener;

    private AMapNaviListener getAMapNaviListener() {

        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {

                // The overlay drawn for the last route, kept so the next redraw can remove it
                // first.
                private RouteOverLay mRouteOverLay = null;

                @Override
                public void onTrafficStatusUpdate() {

                }

                private void showRoute() {
                    AMapNavi mAmapNavi = AMapNavi
                            .getInstance(getActivity());
                    AMapNaviPath naviPath = mAmapNavi.getNaviPath();
                    // With no path there is nothing to draw, and any earlier overlay stays on the
                    // map.
                    if (naviPath == null) {
                        return;
                    }

                    // Removes the previous overlay so that a recalculated route replaces it
                    // instead of being drawn over it.
                    if (mRouteOverLay != null) {
                        mRouteOverLay.removeFromMap();
                        mRouteOverLay = null;
                    }

                    mRouteOverLay = new RouteOverLay(mMapView
                            .getMap(), null);

                    mRouteOverLay.setRouteInfo(naviPath);
                    mRouteOverLay.addToMap();
                }

                @Override
                public void onStartNavi(int arg0) {
                    showRoute();
                }

                @Override
                public void onReCalculateRouteForYaw() {
                    showRoute();
                }

                @Override
                public void onReCalculateRouteForTrafficJam() {

                }

                @Override
                public void onLocationChange(AMapNaviLocation location) {
                    
                    // The setting is checked on every update, so turning it off takes effect at
                    // the next location.
                    if(ConfigReader.isSpeakCameras())
                        broadcastCameras(location.getCoord().getLatitude(), location.getCoord().getLongitude());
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

                    showRoute();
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

        return mAmapNaviListener;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        TCAgent.onPageEnd(getActivity(), PAGE_NAME);
    }
}
