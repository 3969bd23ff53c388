package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.amap.api.maps.model.LatLng;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.traficamera.TTSController;
import com.gardelia.app.traficamera.test.CameraBroadcastTester;
import com.gardelia.app.traficamera.util.CameraWorkmode;
import com.gardelia.app.traficamera.util.LocalTrafficCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceWarningsTest {

	/** Beside 四通桥, which watches W->E and S->N. */
	private static final LatLng SITONG = new LatLng(39.9665, 116.3268);

	/**
	 * Opens the camera map with a new speech engine, which tells it is ready as a phone's does
	 * once started.
	 */
	private static MainActivity openWithSpeech() {
		// The speech controller lives as long as the process; an earlier test's engine is shut.
		TTSController.getInstance(RuntimeEnvironment.getApplication()).destroy();
		MainActivity activity = Screens.open(1);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return activity;
	}

	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void aFixNearACameraIsSpokenThenHeldBackForThirtySeconds() {
		MainActivity activity = openWithSpeech();
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, SITONG);
		assertEquals(1, spoken().size());
		assertTrue(spoken().get(0), spoken().get(0).contains("四通桥,方向:西向东，南向北,请注意绕行。"));

		// 100 metres on, within thirty seconds of the clock the throttle reads.
		wait(11);
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9674, 116.3268));
		assertEquals(1, spoken().size());
	}

	@Test
	public void nothingIsSpokenWithSpeakingOff() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
		        .putBoolean("speak_cameras", false).commit();
		MainActivity activity = openWithSpeech();
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, SITONG);
		assertEquals(0, spoken().size());
	}

	@Test
	public void emulatedNavigationSpeaksTheCamerasItPasses() {
		MainActivity activity = openWithSpeech();
		shadowOf(activity).clickMenuItem(R.id.navi_show_hide_button);
		// From my position beside 国贸桥 to a map point far from any camera.
		RoutePlanningTest.pick(activity, R.id.navi_start_edit, 0);
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9095, 116.4605));
		assertEquals(1, spoken().size());
		RoutePlanningTest.pick(activity, R.id.navi_end_edit, 1);
		((CameraMapFragment) RoutePlanningTest.page(activity)).onMapClick(new LatLng(39.9900, 116.2500));
		RoutePlanningTest.click(activity, R.id.navi_navi_button);
		NaviFragment navigation = (NaviFragment) RoutePlanningTest.page(activity);

		// The first emulated step is spoken; the 700 or so after it come within the throttle's
		// thirty seconds, which it reads from the wall clock.
		wait(900);
		assertEquals(2, spoken().size());
		assertTrue(spoken().get(1), spoken().get(1).contains("国贸桥,方向:西向东，请注意绕行。"));

		// The broadcast tester replays three headings at 四通桥 through the same speech
		// controller; its throttle also reads the wall clock, so only the first is spoken.
		ArrayList<LocalTrafficCamera> cameras = new ArrayList<LocalTrafficCamera>();
		cameras.add(new LocalTrafficCamera(1, "四通桥", new String[] { "W->E" }, 116.327, 39.966, 0, "",
		        CameraWorkmode.Fulltime));
		// Half a kilometre south: the car, heading 300°, lies at 9° from it, which is ahead once
		// the difference is taken across north.
		cameras.add(new LocalTrafficCamera(2, "南口", new String[] { "S->N" }, 116.320279, 39.961859, 0, "",
		        CameraWorkmode.Fulltime));
		CameraBroadcastTester.Test(cameras, navigation);
		wait(81);
		assertEquals(3, spoken().size());
		assertEquals("在您一公里范围内有摄像头，抓拍外地车牌，位置在四通桥,方向:西向东，南口,方向:南向北,请注意绕行。",
		        spoken().get(2));
	}
}
