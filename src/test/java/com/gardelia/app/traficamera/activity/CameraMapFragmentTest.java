/*
 * Tests the camera map fragment that Screens.open(1) shows: its camera markers with their titles
 * and icons, the info window with a camera's record count, hiding and showing markers, and the
 * removal of location listeners when the map is left. The static helpers mapView, cameraMarkers
 * and openInfoWindow are reused by other tests. They find the fragment in R.id.container, keep
 * only markers that carry a TrafficCamera, and open a marker's info window the way a tap would.
 * Values that other runs can change, such as the record count, are read back from
 * CaptureRecordsService rather than fixed in the test.
 */
package com.gardelia.app.traficamera.activity;

import static com.gardelia.app.traficamera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraMapFragmentTest {

	/** The camera map's MapView on the page MainActivity shows. */
	static MapView mapView(MainActivity activity) {
		// The cast needs the container to hold the camera map fragment; if another page is
		// showing, it fails.
		return (MapView) activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.map);
	}

	/** The markers the camera map placed for cameras (each carries its TrafficCamera). */
	static List<Marker> cameraMarkers(MainActivity activity) throws Exception {
		List<Marker> cameras = new ArrayList<Marker>();
		for (Marker m : Screens.markers(mapView(activity).getMap())) {
			// Markers with any other object, or with none, are skipped, because instanceof is
			// false for null.
			if (m.getObject() instanceof TrafficCamera)
				cameras.add(m);
		}
		return cameras;
	}

	/** Clicks the camera marker titled {@code title} as the map does and returns its info window. */
	static View openInfoWindow(MainActivity activity, String title) throws Exception {
		for (Marker m : cameraMarkers(activity)) {
			if (m.getTitle().equals(title)) {
				CameraMapFragment page = (CameraMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
				// When onMarkerClick returns true the fragment has handled the click itself.
				// Otherwise the map would show the info window, so the test does that by hand.
				if (!page.onMarkerClick(m))
					m.showInfoWindow();
				Screens.settle();
				// The shown info window is the MapView's only child.
				return mapView(activity).getChildAt(0);
			}
		}
		// Reaching this line means no camera marker has that title, so the test fails and the
		// message names the title.
		throw new AssertionError("No marker " + title);
	}

	/**
	 * Reads the Marker's private icon field by reflection and asks Robolectric's bitmap shadow
	 * which resource the bitmap was created from, which gives an R.drawable id to compare.
	 */
	private static int icon(Marker marker) throws Exception {
		Field field = Marker.class.getDeclaredField("icon");
		field.setAccessible(true);
		return shadowOf((Bitmap) field.get(marker)).getCreatedFromResId();
	}

	@Test
	public void showsLocalAndServerCamerasAndTheRecordCount() throws Exception {
		MainActivity activity = Screens.open(1);

		// The load toast reports how many cameras were loaded. group(1) is valid only after
		// matches() succeeds, which is why the assertion comes first.
		Matcher toast = Pattern.compile("成功加载(\\d+)个摄像头").matcher(ShadowToast.getTextOfLatestToast());
		assertTrue(toast.matches());
		List<Marker> markers = cameraMarkers(activity);
		assertEquals(Integer.parseInt(toast.group(1)), markers.size());
		List<String> titles = new ArrayList<String>();
		for (Marker m : markers) {
			titles.add(m.getTitle());
			TrafficCamera camera = (TrafficCamera) m.getObject();
			String[] suffixes = { "", "(高峰限行)", "(尾号限行)" };
			int[] icons = { R.drawable.camera_24, R.drawable.camera_roushour_24, R.drawable.camera_tailno_24 };
			// Types 1 and 2 index their own suffix and icon, and any other type falls back to
			// index 0. For example, type 2 gives the third suffix and camera_tailno_24, while type
			// 5 gives the bare name and camera_24.
			int type = camera.getType() == 1 || camera.getType() == 2 ? camera.getType() : 0;
			assertEquals(camera.getName() + suffixes[type], m.getTitle());
			assertEquals(icons[type], icon(m));
		}
		// From assets/cameras.db3, then from the server.
		for (String title : new String[] { "四通桥", "学院桥(高峰限行)", "西直门桥(尾号限行)", "马甸桥", "双井桥(高峰限行)",
		        "六里桥(尾号限行)" }) {
			// The title is passed as the message, so a failure names the missing camera.
			assertTrue(title, titles.contains(title));
		}

		String title = "国贸桥(高峰限行)";
		CameraCaptureRecord record = new CameraCaptureRecord();
		record.setCameraName(title);
		record.setDate(new Timestamp(System.currentTimeMillis()));
		record.setDirection("W->E");
		record.setType(1);
		// A record is added first so the count is at least one. The count is then read back from
		// the service instead of predicted, because stored records for this camera build up over
		// runs.
		assertTrue(CaptureRecordsService.addCameraCapRecord(record) > 0);
		int count = CaptureRecordsService.getCameraCapCount(title);
		assertTrue(count > 0);
		View window = openInfoWindow(activity, title);
		assertEquals(title, text(window, R.id.title));
		assertEquals("东三环与建国路", text(window, R.id.snippet));
		// The info window must show exactly the number the service returned, formatted with
		// Integer.toString.
		assertEquals(Integer.toString(count), text(window, R.id.addrec_count));
	}

	@Test
	public void hidingAndShowingCamerasKeepsOneMarkerEach() throws Exception {
		MainActivity activity = Screens.open(1);
		CameraMapFragment page = (CameraMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		// The markers are captured before hiding so that the same Marker objects can be checked
		// afterwards.
		List<Marker> markers = cameraMarkers(activity);
		page.hideCameraMarkers();
		// While the markers are hidden, each one must report a null position.
		for (Marker m : markers)
			assertNull(m.getPosition());
		page.showCameraMarkers();
		// Equal lists after showing mean the same marker objects come back in the same order with
		// none added, so showing reuses the existing markers.
		assertEquals(markers, cameraMarkers(activity));
		for (Marker m : markers)
			assertNotNull(m.getPosition());
	}

	@Test
	public void leavingTheMapAfterAFixStopsItsLocationUpdates() {
		MainActivity activity = Screens.open(1);
		// A network fix is delivered first, so leaving the map afterwards must undo any listener
		// registered while the map took that fix.
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9087, 116.3975));
		Screens.pick(activity, 0);
		LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// After Screens.pick(activity, 0) moves away from the map, the shadow LocationManager must
		// hold no update listeners at all.
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}
}
