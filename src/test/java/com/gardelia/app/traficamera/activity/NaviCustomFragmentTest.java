/*
 * Tests turn-by-turn navigation started from a route preview: choosing a theme, the settings
 * screen and its round trip back into MainActivity, and leaving navigation. routePreview builds
 * the shared starting point. It opens the camera map, shows the navigation controls, gives a
 * location fix, sets a clicked map point as the end, and plans the route, using helpers from
 * RoutePlanningTest. The navigation view's private viewOptions object is read by reflection to see
 * which options it was given last. Its built-in buttons are found by their visible text.
 */
package com.gardelia.app.traficamera.activity;

import static com.gardelia.app.traficamera.activity.RoutePlanningTest.click;
import static com.gardelia.app.traficamera.activity.RoutePlanningTest.page;
import static com.gardelia.app.traficamera.activity.RoutePlanningTest.pick;
import static com.gardelia.app.traficamera.activity.RoutePlanningTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NaviCustomFragmentTest {

	/** The camera map with a route planned from my position to a map point, in its preview. */
	private static MainActivity routePreview() {
		MainActivity activity = Screens.open(1);
		// The menu item shows the navigation controls that the next steps use.
		shadowOf(activity).clickMenuItem(R.id.navi_show_hide_button);
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9087, 116.3975));
		// Choice 1 for the end field, followed by the direct onMapClick, sets the route's end
		// point.
		pick(activity, R.id.navi_end_edit, 1);
		((CameraMapFragment) page(activity)).onMapClick(new LatLng(39.9607, 116.4566));
		click(activity, R.id.navi_route_button);
		assertTrue(page(activity) instanceof NaviRouteFragment);
		return activity;
	}

	private static AMapNaviView naviView(MainActivity activity) {
		return ((NaviFragment) page(activity)).mMapView;
	}

	/**
	 * Searches the view tree depth first for a Button whose text equals text exactly. It returns
	 * the first match in child order, or null if there is none.
	 */
	private static View button(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child instanceof Button && text.equals(((Button) child).getText().toString()) ? child
			        : child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** An option the navigation view was given last. */
	private static Object option(MainActivity activity, String name) throws Exception {
		// viewOptions and the named field are private members of the navigation library's classes,
		// so reflection is needed, and the names must match that library's fields.
		Field viewOptions = AMapNaviView.class.getDeclaredField("viewOptions");
		viewOptions.setAccessible(true);
		Object options = viewOptions.get(naviView(activity));
		Field field = options.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(options);
	}

	private static List<String> markerTitles(AMap map) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Marker m : Screens.markers(map))
			titles.add(m.getTitle());
		return titles;
	}

	private static void back(MainActivity activity) {
		// onKeyDown is called directly with a back-key event, and settle then lets the page change
		// finish.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.settle();
	}

	@Test
	public void routePreviewStartsGpsNavigationInTheChosenTheme() throws Exception {
		MainActivity activity = routePreview();
		// The distance is saved so the test can check that coming back from navigation restores
		// the same route preview.
		String distance = text(activity, R.id.navi_route_distance);
		// Theme choice 1 is expected to reach the view as naviViewTopic 2, and choice 2 in the
		// next test as 3, so the topic is one more than the picked position.
		pick(activity, R.id.navi_theme_text, 1);
		assertEquals("粉色", text(activity, R.id.navi_theme_text));
		click(activity, R.id.routestartnavi);

		assertTrue(page(activity) instanceof NaviCustomFragment);
		assertEquals(2, option(activity, "naviViewTopic"));
		// The navigation map must carry a marker titled with the end label.
		assertTrue(markerTitles(naviView(activity).getMap()).contains("终点"));

		back(activity);
		assertTrue(page(activity) instanceof NaviRouteFragment);
		assertEquals(distance, text(activity, R.id.navi_route_distance));
	}

	@Test
	public void navigationSettingsShowTheOptionsAndChangesApply() throws Exception {
		MainActivity activity = routePreview();
		pick(activity, R.id.navi_theme_text, 2);
		click(activity, R.id.routestartnavi);
		// Keep-screen-on is checked here first so that turning it off in settings can be seen
		// below.
		assertTrue(naviView(activity).getKeepScreenOn());

		// MainActivity pauses while the settings show, takes their new intent, then resumes.
		button(naviView(activity), "设置").performClick();
		// The click only records the started intent, so the test drives the lifecycle by hand. It
		// pauses MainActivity, builds the settings activity from the intent, and later hands the
		// settings' intent back as a new intent before resuming.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		NaviSettingActivity settings = Robolectric.buildActivity(NaviSettingActivity.class, started).setup().get();
		// The two arrays pair up by index: each group is expected to start with the matching
		// button checked.
		int[] groups = { R.id.day_night_group, R.id.deviation_group, R.id.jam_group, R.id.traffic_group,
		        R.id.camera_group, R.id.screen_group };
		int[] shown = { R.id.dayratio, R.id.deviationyesradio, R.id.jam_yes_radio, R.id.trafficyesradio,
		        R.id.camerayesradio, R.id.screenonradio };
		for (int i = 0; i < groups.length; i++)
			assertEquals(shown[i], ((RadioGroup) settings.findViewById(groups[i])).getCheckedRadioButtonId());

		// Night mode and screen-off are chosen, then the back image finishes the settings screen.
		// The intent it starts is what MainActivity receives below.
		settings.findViewById(R.id.nightradio).performClick();
		settings.findViewById(R.id.screenoffradio).performClick();
		settings.findViewById(R.id.setting_back_image).performClick();
		assertTrue(settings.isFinishing());
		instrumentation.callActivityOnNewIntent(activity, shadowOf(settings).getNextStartedActivity());
		// The resume runs through Activity's own performResume, called by reflection with a
		// boolean false and a reason string as its two parameters.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
		        ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
		Screens.settle();

		// The page must still be navigation, now with night mode on, screen-on off, and the topic
		// from theme choice 2.
		assertTrue(page(activity) instanceof NaviCustomFragment);
		assertEquals(true, option(activity, "naviNight"));
		assertFalse(naviView(activity).getKeepScreenOn());
		assertEquals(3, option(activity, "naviViewTopic"));
	}

	@Test
	public void cancellingNavigationReturnsToTheCameraMap() {
		MainActivity activity = routePreview();
		click(activity, R.id.routestartnavi);
		// The exit button must return to the camera map without finishing MainActivity or starting
		// another activity.
		button(naviView(activity), "退出").performClick();
		Screens.settle();

		assertTrue(page(activity) instanceof CameraMapFragment);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
