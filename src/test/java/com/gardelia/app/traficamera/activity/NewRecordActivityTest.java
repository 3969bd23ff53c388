/*
 * Checks the capture-record form opened two ways. From a camera's info window the camera name is
 * filled in and locked, and a saved record raises that camera's count on the window and in the
 * details list. From the menu the name is editable, and the checks refuse a short name, a missing
 * direction and a missing violation type, in that order, before anything is saved.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewRecordActivityTest {

	/**
	 * Takes the activity the main screen just started, checks it is the record form, and runs it
	 * through setup so its views exist.
	 */
	private static NewRecordActivity start(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewRecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
	}

	/**
	 * Settling lets the save's toast and finish take effect before assertions.
	 */
	private static void save(NewRecordActivity form) {
		form.findViewById(R.id.addrec_save).performClick();
		Screens.settle();
	}

	private static void check(NewRecordActivity form, int id) {
		((RadioButton) form.findViewById(id)).setChecked(true);
	}

	@Test
	public void aRecordFromTheInfoWindowIsCountedAndListed() throws Exception {
		MainActivity activity = Screens.open(1);
		String title = "双井桥(高峰限行)";
		View window = CameraMapFragmentTest.openInfoWindow(activity, title);
		// The count shown before the save is the baseline; it may already be above zero from
		// earlier runs.
		int before = Integer.parseInt(Screens.text(window, R.id.addrec_count));

		window.findViewById(R.id.addrec_btn_add).performClick();
		NewRecordActivity form = start(activity);
		EditText name = (EditText) form.findViewById(R.id.addrec_camera_name);
		assertEquals(title, name.getText().toString());
		// A name taken from the camera window is locked so it cannot be edited.
		assertFalse(name.isEnabled());
		check(form, R.id.addrec_dir_w2e);
		check(form, R.id.addrec_radio_rushour);
		// A unique note picks out this record's row in the details list.
		String note = "早高峰被拍" + System.nanoTime();
		((EditText) form.findViewById(R.id.addrec_note)).setText(note);
		save(form);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已成功提交违章记录"));
		assertTrue(form.isFinishing());

		// The service count, the window count and the list length must all grow by exactly one.
		assertEquals(before + 1, CaptureRecordsService.getCameraCapCount(title));
		window = CameraMapFragmentTest.openInfoWindow(activity, title);
		assertEquals(Integer.toString(before + 1), Screens.text(window, R.id.addrec_count));
		CamRecDetailActivity details = CamRecDetailActivityTest.openDetails(activity, window);
		ListView records = (ListView) details.findViewById(R.id.cam_rec_list);
		assertEquals(before + 1, records.getAdapter().getCount());
		// Row 0 must be the new record, so the details list puts the latest record first.
		View row = records.getAdapter().getView(0, null, records);
		assertEquals(note, Screens.text(row, R.id.rec_detail_note));
		// Rush-hour and west-to-east show up as the leading parts of the detail text.
		assertTrue(Screens.text(row, R.id.rec_detail_detail).startsWith("违反限行规定    从西向东    "));
	}

	@Test
	public void badRecordsAreRefused() {
		MainActivity activity = Screens.open(1);
		shadowOf(activity).clickMenuItem(R.id.navi_button_add_rec);
		NewRecordActivity form = start(activity);
		// A fresh camera name starts with zero records, so the counts below are exact.
		String title = "新摄像头" + System.nanoTime();
		EditText name = (EditText) form.findViewById(R.id.addrec_camera_name);
		assertTrue(name.isEnabled());

		// A one-character name is refused as if no name were given.
		name.setText("桥");
		save(form);
		assertEquals("请输入摄像头名称（位置）", ShadowToast.getTextOfLatestToast());
		name.setText(title);
		save(form);
		assertEquals("请选择行车方向", ShadowToast.getTextOfLatestToast());
		check(form, R.id.addrec_dir_n2s);
		save(form);
		assertEquals("请选择违章类型", ShadowToast.getTextOfLatestToast());
		// Three refusals must leave the form open and the camera without records.
		assertFalse(form.isFinishing());
		assertEquals(0, CaptureRecordsService.getCameraCapCount(title));

		check(form, R.id.addrec_radio_tailno);
		save(form);
		assertTrue(form.isFinishing());
		// Only once a type is chosen does the save finish the form and store one record.
		assertEquals(1, CaptureRecordsService.getCameraCapCount(title));
	}
}
