/*
 * Tests the camera correction form. It opens the form from a camera's info window, checks that a
 * blank note is refused, submits a real note and finds it in the details screen, and checks that
 * submit is enabled again after a cancelled upload. The test reuses
 * CameraMapFragmentTest.openInfoWindow and CamRecDetailActivityTest.openDetails. It counts the
 * camera's corrections through CameraCorrectionService before and after, so corrections stored
 * earlier do not affect the result.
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

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.rpc.CameraCorrectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCameraCorrectionActivityTest {

	@Test
	public void anEmptyNoteIsRefusedAndANoteShowsInTheDetails() throws Exception {
		MainActivity activity = Screens.open(1);
		String title = "安贞桥(尾号限行)";
		View window = CameraMapFragmentTest.openInfoWindow(activity, title);
		window.findViewById(R.id.addrec_btn_correct).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewCameraCorrectionActivity.class.getName(), intent.getComponent().getClassName());
		NewCameraCorrectionActivity form = Robolectric.buildActivity(NewCameraCorrectionActivity.class, intent).setup().get();
		assertEquals(title, Screens.text(form.getWindow().getDecorView(), R.id.cam_corr_title));
		EditText note = (EditText) form.findViewById(R.id.cam_corr_note);
		// The note field starts with the camera's existing description, so the clear button is
		// pressed before the empty-note case.
		assertEquals("北三环中路", note.getText().toString());
		int before = CameraCorrectionService.getByName(title).size();

		form.findViewById(R.id.cam_corr_clear).performClick();
		// Two spaces after clearing check that text made only of whitespace is refused. The form
		// must stay open and the stored count must not change.
		note.append("  ");
		form.findViewById(R.id.cam_corr_submit).performClick();
		Screens.settle();
		assertEquals("您总得说点儿什么吧？！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(before, CameraCorrectionService.getByName(title).size());

		// The nanoTime suffix makes the note unique, so the first details row can be matched to
		// this submission.
		String text = "已拆除" + System.nanoTime();
		note.setText(text);
		form.findViewById(R.id.cam_corr_submit).performClick();
		Screens.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已成功提交信息"));
		assertTrue(form.isFinishing());

		// The info window is opened again so that the details screen is built after the new
		// correction exists.
		window = CameraMapFragmentTest.openInfoWindow(activity, title);
		CamRecDetailActivity details = CamRecDetailActivityTest.openDetails(activity, window);
		ListView corrections = (ListView) details.findViewById(R.id.cam_rec_correct_list);
		// There must be exactly one more row than before, and row 0 must hold the new note.
		assertEquals(before + 1, corrections.getAdapter().getCount());
		View row = corrections.getAdapter().getView(0, null, corrections);
		assertEquals(text, Screens.text(row, R.id.rec_detail_note));
	}

	@Test
	public void cancellingTheUploadEnablesSubmitAgain() {
		// The camName extra names the camera directly, without going through the map.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCameraCorrectionActivity.class)
		        .putExtra("camName", "安贞桥(尾号限行)");
		NewCameraCorrectionActivity form = Robolectric.buildActivity(NewCameraCorrectionActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.cam_corr_note)).setText("已拆除");
		Screens.cancelBeforeItRuns(form.findViewById(R.id.cam_corr_submit));
		assertTrue(form.findViewById(R.id.cam_corr_submit).isEnabled());
	}
}
