// Stand-in for the AMap navigation SDK's AMapNaviView: a FrameLayout holding a map (a MapView,
// to which the lifecycle calls are passed on) and two plain buttons: "设置" reports
// onNaviSetting (shown only when the options enable the settings menu) and "退出" reports
// onNaviCancel to the AMapNaviViewListener.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * Only a map with two text buttons, unlike the SDK's navigation view, which also draws the route,
 * vehicle and turn guidance. Of the options it applies only the settings-menu and screen-bright
 * flags, and of the listener's callbacks it reports only onNaviSetting and onNaviCancel.
 */
public class AMapNaviView extends FrameLayout {
    private final MapView mapView;
    private final Button settingButton;
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        settingButton = new Button(context);
        settingButton.setText("设置");
        settingButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNaviSetting();
            }
        });
        Button cancelButton = new Button(context);
        cancelButton.setText("退出");
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNaviCancel();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.addView(settingButton);
        bar.addView(cancelButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setViewOptions(viewOptions);
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
        settingButton.setVisibility(options.isSettingMenuEnabled() ? View.VISIBLE : View.GONE);
        setKeepScreenOn(options.isScreenAlwaysBright());
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mapView.onDestroy();
    }
}
