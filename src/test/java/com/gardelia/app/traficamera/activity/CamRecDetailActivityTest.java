/*
 * Checks the camera details screen: the test adds one capture record and one correction for a
 * single camera through the RPC services, opens that camera's info window on the map, follows its
 * more button into CamRecDetailActivity, and reads the first row of both lists. A nanoTime stamp
 * makes the nicknames and notes unique for each run, so the row that is read can be tied to this
 * run's entries. openDetails is also used by NewCameraCorrectionActivityTest to reach the same
 * screen the same way.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.CameraCorrection;
import com.gardelia.app.tramera.rpc.CameraCorrectionService;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CamRecDetailActivityTest {

	@Test
	public void listsTheCameraRecordsAndCorrections() throws Exception {
		MainActivity activity = Screens.open(1);
		String title = "六里桥(尾号限行)";
		// The nanoTime suffix keeps these texts distinct from rows already stored for this camera,
		// so matching row 0 against them shows this run's entry is listed first.
		String stamp = Long.toString(System.nanoTime());
		CameraCaptureRecord record = new CameraCaptureRecord();
		record.setCameraName(title);
		record.setDate(new Timestamp(System.currentTimeMillis()));
		record.setDirection("E->W");
		record.setType(2);
		record.setNickname("记录者" + stamp);
		record.setNote("记录" + stamp);
		// A positive return is taken as a successful add. Both adds happen before the info window
		// is opened, so the details screen built afterwards can list them.
		assertTrue(CaptureRecordsService.addCameraCapRecord(record) > 0);
		CameraCorrection correction = new CameraCorrection();
		correction.setCameraName(title);
		correction.setNickname("纠错者" + stamp);
		correction.setNote("纠错" + stamp);
		assertTrue(CameraCorrectionService.add(correction) > 0);

		View window = CameraMapFragmentTest.openInfoWindow(activity, title);
		CamRecDetailActivity details = openDetails(activity, window);
		View screen = details.getWindow().getDecorView();
		assertEquals(title, Screens.text(screen, R.id.cam_rec_detail_title));
		// The note here is the camera's own description, not the record's note, so it does not
		// depend on anything this test adds.
		assertEquals("西三环南路与京港澳高速交汇处，尾号限行", Screens.text(screen, R.id.cam_rec_detail_note));
		// Submit times are compared only to the day, using the yyyy-MM-dd pattern for today's
		// date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// Newest first.
		ListView records = (ListView) details.findViewById(R.id.cam_rec_list);
		// getView with a null convertView builds row 0 straight from the adapter, without the
		// ListView laying itself out.
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("记录者" + stamp, Screens.text(row, R.id.rec_detail_nickname));
		assertEquals(today, Screens.text(row, R.id.rec_detail_submit_time));
		// Only the prefix is fixed: it is the text for type 2 followed by the text for direction
		// E->W, and anything after it is not checked.
		assertTrue(Screens.text(row, R.id.rec_detail_detail).startsWith("违反尾号限行规定    从东向西    "));
		assertEquals("记录" + stamp, Screens.text(row, R.id.rec_detail_note));

		ListView corrections = (ListView) details.findViewById(R.id.cam_rec_correct_list);
		row = corrections.getAdapter().getView(0, null, corrections);
		assertEquals("纠错者" + stamp, Screens.text(row, R.id.rec_detail_nickname));
		assertEquals(today, Screens.text(row, R.id.rec_detail_submit_time));
		assertEquals("纠错" + stamp, Screens.text(row, R.id.rec_detail_note));
	}

	/** Opens the details page from a camera's info window, as its "more" button does. */
	static CamRecDetailActivity openDetails(MainActivity activity, View window) {
		// Under Robolectric the click only records the intent the activity tried to start. The
		// details activity is then built from that intent and taken through setup, and
		// Screens.settle runs before returning so callers read the screen after it.
		window.findViewById(R.id.addrec_btn_more).performClick();
		CamRecDetailActivity details = Robolectric.buildActivity(CamRecDetailActivity.class,
		        shadowOf(activity).getNextStartedActivity()).setup().get();
		Screens.settle();
		return details;
	}
}
