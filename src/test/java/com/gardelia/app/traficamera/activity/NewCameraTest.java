/*
 * Tests adding a camera. The new-camera menu item and a map click place a marker titled with the
 * address for that point, and the info window's submit button opens NewCameraActivity for a
 * result. The test then steps through the form's checks in order, and the returned result updates
 * the marker. Finally it clears CameraService's static camera cache by reflection and fetches the
 * list again, expecting the new camera with its directions, type, latitude and address. The submit
 * helper clicks the form's button and waits a bounded number of rounds for it to become enabled
 * before reading the toast.
 */
package com.gardelia.app.traficamera.activity;

import static com.gardelia.app.traficamera.Screens.text;
import static com.gardelia.app.traficamera.activity.CameraMapFragmentTest.mapView;
import static com.gardelia.app.traficamera.activity.RoutePlanningTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.tramera.rpc.CameraService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCameraTest {

	/**
	 * Returns the marker whose position equals at. LatLng compares by value, so the clicked point
	 * has to be stored unchanged.
	 */
	private static Marker markerAt(MainActivity activity, LatLng at) throws Exception {
		for (Marker m : Screens.markers(mapView(activity).getMap())) {
			if (at.equals(m.getPosition()))
				return m;
		}
		throw new AssertionError("No marker at " + at);
	}

	private static void submit(NewCameraActivity form, String toast) {
		// The loop below treats a re-enabled submit button as the end of the attempt. After 20
		// settle rounds it reads the toast anyway.
		form.findViewById(R.id.submit).performClick();
		// The upload's first post loads the HTTP client, which takes a while.
		for (int i = 0; i < 20 && !form.findViewById(R.id.submit).isEnabled(); i++)
			Screens.settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCameraPlacedOnTheMapIsCheckedAndStoredOnTheServer() throws Exception {
		MainActivity activity = Screens.open(1);
		shadowOf(activity).clickMenuItem(R.id.new_camera);
		// The toast asks for a map click, which the test supplies by calling onMapClick directly.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请点击地图上要添加摄像头的位置"));
		LatLng at = new LatLng(39.9091, 116.4612);
		((CameraMapFragment) page(activity)).onMapClick(at);
		Screens.settle();

		Marker marker = markerAt(activity, at);
		String address = "北京市朝阳区建国门外大街国贸桥";
		// The marker's title is the address for the clicked point, and the form shows the same
		// address later.
		assertEquals(address, marker.getTitle());
		if (!((CameraMapFragment) page(activity)).onMarkerClick(marker))
			marker.showInfoWindow();
		assertEquals(address, ((TextView) mapView(activity).findViewById(R.id.title)).getText().toString());
		mapView(activity).findViewById(R.id.submit).performClick();

		// The form is started for a result, and receiveResult below hands that result back to
		// MainActivity.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NewCameraActivity.class.getName(), started.intent.getComponent().getClassName());
		NewCameraActivity form = Robolectric.buildActivity(NewCameraActivity.class, started.intent).setup().get();
		// The location shows longitude first with six decimals, so 116.4612 becomes 116.461200 and
		// 39.9091 becomes 39.909100.
		assertEquals("经度:116.461200, 纬度:39.909100", text(form, R.id.location));
		assertEquals(address, text(form, R.id.address));

		((TextView) form.findViewById(R.id.name)).setText(" 国 ");
		// The checks fire in order: a padded one-character name is refused first, then a missing
		// direction, then a missing violation type.
		submit(form, "请输入摄像头名称（位置）");
		String name = "国贸桥东" + System.nanoTime();
		((TextView) form.findViewById(R.id.name)).setText(name);
		submit(form, "请选择行车方向");
		// Two directions are pressed, and the stored camera later reads W->E,N->S, so both are
		// kept and joined with a comma.
		form.findViewById(R.id.dir_w2e).performClick();
		form.findViewById(R.id.dir_n2s).performClick();
		submit(form, "请选择违章类型");
		// radio_rushour is the choice the stored camera later reports as type 1.
		form.findViewById(R.id.radio_rushour).performClick();
		submit(form, "您已成功添加一个摄像头，感谢您的支持，我代表其他外地牌车主感谢您！");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		Screens.settle();
		// Once the result arrives, the info window's submit button is gone and the marker carries
		// a TrafficCamera with the typed name. Opening the window again shows the record-count
		// view.
		assertNull(mapView(activity).findViewById(R.id.submit));
		assertEquals(name, ((TrafficCamera) marker.getObject()).getName());
		if (!((CameraMapFragment) page(activity)).onMarkerClick(marker))
			marker.showInfoWindow();
		assertNotNull(mapView(activity).findViewById(R.id.addrec_count));

		// The server's camera list, fetched afresh, holds it.
		Field cache = CameraService.class.getDeclaredField("cameras");
		// cameras is a static field, so setting it to null with a null instance clears the list
		// loaded when the map opened, and getCameras has to fetch again.
		cache.setAccessible(true);
		cache.set(null, null);
		TrafficCamera stored = null;
		for (TrafficCamera c : CameraService.getCameras(activity)) {
			if (name.equals(c.getName()))
				stored = c;
		}
		assertNotNull(stored);
		assertEquals("W->E,N->S", stored.getDirection());
		assertEquals(1, stored.getType());
		// The latitude is a double, so it is compared within 1e-6.
		assertEquals(39.9091, stored.getLatitude(), 1e-6);
		assertEquals(address, stored.getAddress());
	}

	@Test
	public void cancellingTheUploadEnablesSubmitAgain() {
		// The form is built without an intent, but it still needs a name, a direction and a type
		// to pass its checks before the cancel.
		NewCameraActivity form = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
		((TextView) form.findViewById(R.id.name)).setText("国贸桥西");
		form.findViewById(R.id.dir_w2e).performClick();
		form.findViewById(R.id.radio_jjz).performClick();
		Screens.cancelBeforeItRuns(form.findViewById(R.id.submit));
		assertTrue(form.findViewById(R.id.submit).isEnabled());
	}
}
