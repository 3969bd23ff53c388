/*
 * Tests the office map page: office and promotion markers and their info windows, reloading after
 * a promotion result, and releasing location updates when the page is left. Promotions are put
 * straight onto the stub server, then the page is opened and markers are tapped at pixel positions
 * computed from coordinates. The helpers `tap`, `settleUntil` and `settleUntilLoaded` are shared
 * with other tests in this package.
 */
package com.gardelia.app.traficamera.activity;

import static com.gardelia.app.traficamera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionSimple;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.stubserver.StubServer;
import com.gardelia.util.Utils;

import java.sql.Timestamp;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfficeMapFragmentTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void showsOfficesAndPromotionsNotYetDeparted() {
		// The stub server must be running before the service calls below.
		StubServer.start();
		List<EntryOffice> offices = EntryPromotionServices.getOffices();
		String tag = "office-map-" + System.nanoTime();
		Timestamp departure = new Timestamp(System.currentTimeMillis() + DAY);
		// One promotion departs tomorrow and one left yesterday; addPromotion must return a
		// positive result for each.
		assertTrue(promote(39.99, 116.30, departure, tag + "-open", offices.get(0)) > 0);
		assertTrue(promote(39.85, 116.40, new Timestamp(System.currentTimeMillis() - DAY), tag + "-gone",
		        offices.get(0)) > 0);

		MainActivity activity = Screens.open(2);
		settleUntilLoaded();
		MapView map = (MapView) activity.findViewById(R.id.entry_map);

		// Each office's window is closed before the next tap, so the map holds at most one window
		// at a time.
		for (EntryOffice office : offices) {
			tap(map, office.getLatitude(), office.getLongtitude());
			assertEquals(office.getName(), text(map, R.id.entry_office_title));
			// Type 1 is the permit office; any other type gets the extension label.
			assertEquals(office.getType() == 1 ? "办理进京证" : "办理进京证延期", text(map, R.id.entry_office_type));
			assertEquals(office.getAddress(), text(map, R.id.entry_office_address));
			assertEquals(office.getTelephone(), text(map, R.id.entry_office_telephone));
			assertEquals(office.getServiceTime(), text(map, R.id.entry_office_service_time));
			assertEquals(office.getRemark(), text(map, R.id.entry_office_remark));
			closeInfoWindow(map);
		}

		tap(map, 39.99, 116.30);
		assertEquals(tag + "-open", text(map, R.id.entry_promotion_note));
		// The nickname comes from `promote`, which swaps the memo's last suffix for "-nick".
		assertEquals(tag + "-nick", text(map, R.id.entry_promotion_promoter));
		assertEquals("13800138000", text(map, R.id.entry_promotion_telephone));
		assertEquals(offices.get(0).getName(), text(map, R.id.entry_promotion_address));
		assertEquals(Utils.getTimeString(departure), text(map, R.id.entry_promotion_start_time));
		closeInfoWindow(map);

		// A promotion whose departure time has passed has no marker: the tap lands on the map.
		tap(map, 39.85, 116.40);
		// No promotion window appeared, so the expired promotion drew no marker.
		assertNull(map.findViewById(R.id.entry_promotion_note));
	}

	@Test
	public void cancellingAPromotionReloadKeepsTheOffices() {
		MainActivity activity = Screens.open(2);
		settleUntilLoaded();
		MapView map = (MapView) activity.findViewById(R.id.entry_map);
		OfficeMapFragment page = (OfficeMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		// A result carrying the refresh flag makes the page reload and show a loading dialog,
		// which is cancelled mid-load.
		page.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra(NewPromotionActivity.KEY_REFRESH_PROMOTIONS, true));
		ShadowDialog.getLatestDialog().cancel();
		Screens.settle();
		EntryOffice office = EntryPromotionServices.getOffices().get(0);
		// After the cancelled reload, office markers must still answer taps.
		tap(map, office.getLatitude(), office.getLongtitude());
		assertEquals(office.getName(), text(map, R.id.entry_office_title));
	}

	@Test
	public void leavingTheMapAfterAFixStopsItsLocationUpdates() {
		MainActivity activity = Screens.open(2);
		settleUntilLoaded();
		// Gives the page a location first, so it has location updates to release.
		RoutePlanningTest.fix(activity, LocationManager.NETWORK_PROVIDER, new LatLng(39.9087, 116.3975));
		// Switching to page 0 leaves the map; no listener may remain registered after that.
		Screens.pick(activity, 0);
		LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}

	private static int promote(double latitude, double longtitude, Timestamp departure, String memo,
	        EntryOffice office) {
		EntryPromotionSimple p = new EntryPromotionSimple();
		p.setLatitude(latitude);
		p.setLongtitude(longtitude);
		p.setMobile("13800138000");
		p.setMemo(memo);
		p.setDepartureTime(departure);
		// Promoter and nickname are derived from the memo, e.g. "office-map-42-open" gives
		// nickname "office-map-42-nick".
		p.setPromoter(memo + "-device");
		p.setNickname(memo.substring(0, memo.lastIndexOf('-')) + "-nick");
		p.setOfficeId(office.getId());
		return EntryPromotionServices.addPromotion(p);
	}

	/**
	 * Taps the middle of a marker icon standing on the point, placed as the map draws it around its
	 * starting camera (central Beijing, zoom 10).
	 */
	static void tap(MapView map, double latitude, double longitude) {
		// Web-Mercator pixels per degree of longitude at zoom 10: 256 × 1024 / 360 ≈ 728.2.
		double pixelsPerDegree = 256 * Math.pow(2, 10) / 360;
		double x = map.getWidth() / 2.0 + (longitude - 116.3975) * pixelsPerDegree;
		// North is up, so latitude is subtracted; dividing by cos(39.9087°) ≈ 0.767 stretches the
		// scale, e.g. 39.99 lies about 77 px above centre. This holds only while the camera has
		// not moved from its start.
		double y = map.getHeight() / 2.0 - (latitude - 39.9087) * pixelsPerDegree / Math.cos(Math.toRadians(39.9087));
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Lifting the touch 16 px above the point lands it on the icon, which stands above its
			// anchor.
			MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y - 16, 0);
			map.dispatchTouchEvent(event);
			event.recycle();
		}
		// Settles so the info window is attached before the caller reads it.
		Screens.settle();
	}

	/** Runs the main looper until the map's loading dialog is gone. */
	static void settleUntilLoaded() {
		settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper until {@code done} holds, for at most half a minute. */
	static void settleUntil(BooleanSupplier done) {
		// At most 20 settles; the assertion after the loop fails the test instead of letting it
		// hang.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			Screens.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A tap on the shown info window closes it. */
	private static void closeInfoWindow(MapView map) {
		// Takes the window to be the map's last child, and expects no child to remain after the
		// click.
		map.getChildAt(map.getChildCount() - 1).performClick();
		assertEquals(0, map.getChildCount());
	}

}
