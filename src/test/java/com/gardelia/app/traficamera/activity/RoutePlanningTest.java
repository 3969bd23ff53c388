/*
 * Exercises route planning on the camera map page. Helpers pick dropdown entries, feed simulated
 * locations through the shadow LocationManager, and run the POI search activity and pass its
 * result back. The first test builds a route one part at a time: a start on the map, then "my
 * position" waiting for a location, an end by map click, a way point by search, and a strategy. It
 * checks the toasts for each missing part, the distance and time on the route page, and the way on
 * to navigation. The second test checks a walk with no end.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

	/**
	 * The page is whatever fragment currently fills the container, so it changes as the test
	 * navigates.
	 */
	static Fragment page(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	static View view(MainActivity activity, int id) {
		return page(activity).getView().findViewById(id);
	}

	/** Opens a field's dropdown as a tap does and picks the entry at {@code position}. */
	static void pick(MainActivity activity, int fieldId, int position) {
		AutoCompleteTextView field = (AutoCompleteTextView) view(activity, fieldId);
		// The click opens the dropdown; the latest popup is then taken to be this field's list.
		field.performClick();
		Screens.settle();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
		Screens.settle();
	}

	/** A location fix from Android's LocationManager, as the phone reports one. */
	static void fix(MainActivity activity, String provider, LatLng at) {
		Location location = new Location(provider);
		location.setLatitude(at.latitude);
		location.setLongitude(at.longitude);
		// The current time is stamped on the location so it is taken as a fresh reading.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
		        .simulateLocation(location);
		Screens.settle();
	}

	static void click(MainActivity activity, int id) {
		view(activity, id).performClick();
		Screens.settle();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** Runs a POI keyword search started by the camera map and hands its answer back. */
	static void searchPoi(MainActivity activity, String keyword, boolean pickFirst) {
		// The field's search option must already have started the POI search activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PoiKeywordSearchActivity.class.getName(), started.getComponent().getClassName());
		PoiKeywordSearchActivity search = Robolectric.buildActivity(PoiKeywordSearchActivity.class, started).setup().get();
		if (pickFirst) {
			((TextView) search.findViewById(R.id.keyWord)).setText(keyword);
			search.findViewById(R.id.searchButton).performClick();
			Screens.settle();
			ListView list = (ListView) search.findViewById(R.id.listView);
			// Each result shows as name and address on two lines; the first must be this bridge.
			assertEquals("国贸桥\n北京市朝阳区建国门外大街", list.getAdapter().getItem(0));
			list.performItemClick(list.getChildAt(0), 0, 0);
		} else {
			// Leaving by back hands back whatever result code and intent the search set.
			search.onBackPressed();
		}
		// Passes the search's outcome to the main activity, as the platform does when a started
		// activity returns.
		shadowOf(activity).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Screens.settle();
	}

	@Test
	public void plansARouteFromMyPositionTheMapAndASearchThenNavigates() {
		MainActivity activity = Screens.open(1);
		// The parameter panel starts collapsed to zero height, and the menu toggle expands it.
		assertEquals(0, view(activity, R.id.navi_param_panel).getLayoutParams().height);
		shadowOf(activity).clickMenuItem(R.id.navi_show_hide_button);
		assertTrue(view(activity, R.id.navi_param_panel).getLayoutParams().height != 0);

		// A start to be picked on the map but never picked is missing.
		pick(activity, R.id.navi_start_edit, 1);
		assertEquals("点击地图设置起点", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.navi_route_button);
		assertEquals("请设置起点", ShadowToast.getTextOfLatestToast());

		// "My position" waits for a fix; then the missing end is told.
		pick(activity, R.id.navi_start_edit, 0);
		click(activity, R.id.navi_route_button);
		assertEquals("GPS定位中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		LatLng me = new LatLng(39.9087, 116.3975);
		fix(activity, LocationManager.NETWORK_PROVIDER, me);
		// The location dismisses the dialog, and routing then stops at the missing end.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请设置终点", ShadowToast.getTextOfLatestToast());

		// End by a map click.
		pick(activity, R.id.navi_end_edit, 1);
		assertEquals("点击地图设置终点", ShadowToast.getTextOfLatestToast());
		LatLng end = new LatLng(39.9607, 116.4566);
		((CameraMapFragment) page(activity)).onMapClick(end);
		assertEquals("已成功设置终点", text(activity, R.id.navi_end_edit));

		// Walking takes no way point; driving does.
		click(activity, R.id.navi_walk_button);
		assertFalse(view(activity, R.id.navi_way_edit).isEnabled());
		click(activity, R.id.navi_driver_button);
		assertTrue(view(activity, R.id.navi_way_edit).isEnabled());

		// Way point by a POI search; a search left by back restores the field's old text.
		pick(activity, R.id.navi_way_edit, 2);
		searchPoi(activity, "国贸", true);
		assertEquals("国贸桥", text(activity, R.id.navi_way_edit));
		pick(activity, R.id.navi_end_edit, 2);
		// While the search is open the end field shows "搜索"; leaving by back restores "已成功设置终点".
		assertEquals("搜索", text(activity, R.id.navi_end_edit));
		searchPoi(activity, null, false);
		assertEquals("已成功设置终点", text(activity, R.id.navi_end_edit));

		// Entry 2 selects the distance-first strategy.
		pick(activity, R.id.navi_strategy_edit, 2);
		assertEquals("距离优先", text(activity, R.id.navi_strategy_edit));

		click(activity, R.id.navi_route_button);
		assertTrue(page(activity) instanceof NaviRouteFragment);
		// The coordinates the picked way point is expected to have.
		LatLng way = new LatLng(39.909, 116.461);
		// The shown distance must equal the two straight-line legs, start to way and way to end,
		// within 0.1 km.
		double km = (AMapUtils.calculateLineDistance(me, way) + AMapUtils.calculateLineDistance(way, end)) / 1000;
		assertEquals(km, Double.parseDouble(text(activity, R.id.navi_route_distance)), 0.1);
		// Minutes at the planned 40 km/h.
		assertEquals(km / 40 * 60, Integer.parseInt(text(activity, R.id.navi_route_time)), 1);
		assertEquals("0", text(activity, R.id.navi_route_cost));

		// Back to the map, then the emulator navigation.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.settle();
		assertTrue(page(activity) instanceof CameraMapFragment);
		// The panel is toggled again so the navigation button is reachable.
		shadowOf(activity).clickMenuItem(R.id.navi_show_hide_button);
		click(activity, R.id.navi_navi_button);
		assertTrue(page(activity) instanceof NaviEmulatorFragment);
	}

	@Test
	public void aWalkWithNoEndSaysSo() {
		MainActivity activity = Screens.open(1);
		shadowOf(activity).clickMenuItem(R.id.navi_show_hide_button);
		click(activity, R.id.navi_walk_button);
		fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9087, 116.3975));
		click(activity, R.id.navi_route_button);
		assertEquals("请设置终点", ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof CameraMapFragment);
	}
}
