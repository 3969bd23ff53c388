/*
 * Checks the home page against data written through the app's own RPC services. The first test
 * adds a capture record and a ride offer for this device, then reopens MainActivity. It compares
 * the page's texts with values read back from the same services, so the expected numbers come from
 * the server and are not fixed in the test. The second test stores a car in shared preferences
 * before the page opens.
 */
package com.gardelia.app.traficamera;

import static com.gardelia.app.traficamera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Context;

import com.gardelia.app.cheshouye.car.Car;
import com.gardelia.app.traficamera.activity.CarViolenceFragment;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.data.EntryPromotionSimple;
import com.gardelia.app.tramera.data.RecordRankItemEx;
import com.gardelia.app.tramera.rpc.CameraService;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

	@Test
	public void theLoadersFillTheHomePageFromTheServer() {
		// Opened first so that Screens.open starts the server before any service is called; the
		// activity from this call is not used.
		Screens.open(0);
		String device = ConfigReader.getDeviceId();
		CameraCaptureRecord record = new CameraCaptureRecord();
		record.setCameraName("马甸桥");
		record.setDirection("S->N");
		record.setUsername(device);
		record.setNickname(ConfigReader.getNickname());
		record.setDate(new Timestamp(System.currentTimeMillis()));
		assertTrue(CaptureRecordsService.addCameraCapRecord(record) > 0);
		EntryPromotionSimple promotion = new EntryPromotionSimple();
		promotion.setOfficeId(1);
		promotion.setPromoter(device);
		promotion.setMobile("13812345678");
		// One hour ahead (3600000 ms), so the offer departs in the future.
		promotion.setDepartureTime(new Timestamp(System.currentTimeMillis() + 3600000));
		assertTrue(EntryPromotionServices.addPromotion(promotion) > 0);

		// Opened again after the writes, so the home page loads the new record and offer.
		MainActivity activity = Screens.open(0);
		int count = 0;
		for (RecordRankItemEx item : CaptureRecordsService.getRecordRank()) {
			// Keeps the count from this device's row; it stays 0 if the device is absent, and the
			// next check then fails.
			if (device.equals(item.getDeviceId()))
				count = item.getCount();
		}
		assertTrue(count > 0);
		assertEquals("您已分享 [" + count + "] 条违章记录", text(activity, R.id.violationShare));
		List<EntryPromotionFull> mine = EntryPromotionServices.getMyPromotions();
		assertEquals("您发起了 [" + mine.size() + "] 个拼车", text(activity, R.id.promotion));
		String latest = CameraService.getLatestCameras(activity).get(0).getName();
		assertTrue(text(activity, R.id.newCameras).startsWith("最新摄像头：" + latest));
	}

	@Test
	public void aSavedCarWithoutItsResultShowsTheQueryPrompt() {
		Car car = new Car();
		car.setHphm("京A12345");
		// Only the plate is set, and commit writes synchronously, so the car is stored before the
		// activity starts and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(CarViolenceFragment.KEY_CAR_INFO_PREFERENCE, Context.MODE_PRIVATE).edit()
		        .putString(CarViolenceFragment.KEY_CAR_INFO, JsonService.toJson(car)).commit();
		MainActivity activity = Screens.open(0);
		assertEquals(activity.getString(R.string.no_car), text(activity, R.id.violation));
	}
}
