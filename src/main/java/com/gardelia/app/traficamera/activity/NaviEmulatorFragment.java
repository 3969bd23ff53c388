/*
 * Runs AMapNavi's emulator mode in the view that NaviFragment inflates, with every view button
 * left inert. NaviFragment handles the map view's lifecycle and route drawing; this class adds
 * only the emulation start and page tracking under its own name.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewListener;
import com.gardelia.app.traficamera.R;
import com.tendcloud.tenddata.TCAgent;

@SuppressLint("ValidFragment") public class NaviEmulatorFragment extends NaviFragment implements
        AMapNaviViewListener {
    
    private static final String FUNCTION_TAG = "com.gardelia.app.traficamera.activity.NaviCustomActivity";
    
    private static final String PAGE_NAME = "NaviEmulation";
    
    private View rootView;
    
    public NaviEmulatorFragment(){
        // Layout and map view ids for NaviFragment to inflate and look up.
        super(R.layout.activity_navistander, R.id.standernavimap);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        TCAgent.onPageStart(getActivity(), PAGE_NAME); 
        
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The map view only exists once the layout has been inflated
        init(savedInstanceState);
        
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        
        mMapView.setAMapNaviViewListener(this);
        // The speed is set before startNavi so that the emulation runs at it from the start.
        AMapNavi.getInstance(getActivity()).setEmulatorNaviSpeed(100);
        AMapNavi.getInstance(getActivity()).startNavi(AMapNavi.EmulatorNaviMode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TCAgent.onPageEnd(getActivity(), PAGE_NAME);
    }

    /**
     * Left empty, so the settings, map-mode and cancel buttons of the view do nothing during
     * emulation.
     */
    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int arg0) {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }
    
}
