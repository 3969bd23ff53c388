/*
 * Tests the car-violation query page that Screens.open(3) shows: where its province config comes
 * from, the per-city rules for engine and frame numbers, a successful query that opens
 * CarViolenceDetailActivity and uploads the violations, cancellation, and the saved car shown
 * afterwards. Small helpers find the page in R.id.container, set spinners and text fields, and
 * press the query button and return the latest toast. The loaded config is kept both in a static
 * field of CarViolenceFragment and in the car_violence_cfg.json file, so tests clear the field by
 * reflection to start as a new process would. probeUpload adds one item through
 * CarViolenceUploadService, and its return value is treated as a running count to check how many
 * uploads happened in between.
 */
package com.gardelia.app.traficamera.activity;

import static com.gardelia.app.traficamera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardelia.app.cheshouye.car.CarViolence;
import com.gardelia.app.cheshouye.car.ProvinceConfig;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.tramera.data.CarViolenceEx;
import com.gardelia.app.tramera.rpc.CarViolenceUploadService;
import com.gardelia.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarViolenceFragmentTest {

	/**
	 * This is the name of the app file that holds the saved config. deleteFile and
	 * getFileStreamPath both resolve it in the app's files directory.
	 */
	private static final String CONFIG_FILE = "car_violence_cfg.json";

	/** The page keeps the loaded config for the process; forget it, as a new process would. */
	private static void forgetLoadedConfig() throws Exception {
		// provinceConfig is static, so null is passed as the instance when setting it.
		Field f = CarViolenceFragment.class.getDeclaredField("provinceConfig");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static View page(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	private static void select(View page, int spinnerId, int position) {
		((Spinner) page.findViewById(spinnerId)).setSelection(position);
		// The settle after setSelection lets the page react, for example with a new city list or
		// new hints, before the next step reads the views.
		Screens.settle();
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String hint(View view, int id) {
		return ((EditText) view.findViewById(id)).getHint().toString();
	}

	private static int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	private static String query(View page) {
		// The reset makes sure an earlier step's toast cannot be mistaken for this query's. If the
		// click shows no toast, the result is null.
		ShadowToast.reset();
		page.findViewById(R.id.btn_query).performClick();
		Screens.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int probeUpload() {
		CarViolence v = new CarViolence();
		// The nanoTime occurrence date makes each probe differ from the previous one.
		v.setOccur_date(Long.toString(System.nanoTime()));
		CarViolenceEx probe = new CarViolenceEx(v);
		probe.setCar("京PROBE1");
		// The returned int is compared across calls as a count. Two probes around a query that
		// uploads once differ by 2.
		return CarViolenceUploadService.add(Arrays.asList(probe));
	}

	@Test
	public void configLoadsFromTheServerThenFromItsFile() throws Exception {
		// Both the static cache and the file are removed, so the page has nothing saved to load
		// the config from.
		forgetLoadedConfig();
		RuntimeEnvironment.getApplication().deleteFile(CONFIG_FILE);
		MainActivity activity = Screens.open(3);
		File file = activity.getFileStreamPath(CONFIG_FILE);
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The written file must contain a city from the loaded config, which shows the result was
		// saved.
		assertTrue(saved.contains("石家庄"));
		Spinner provinces = (Spinner) page(activity).findViewById(R.id.spinner_province);
		assertEquals("北京", provinces.getSelectedItem().toString());

		// A new process reads the file, not the server.
		forgetLoadedConfig();
		// The file is edited so that its content differs from what was fetched. Seeing the edited
		// city later proves the page read the file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(saved.replace("石家庄", "邢台").getBytes(StandardCharsets.UTF_8));
		}
		// Switching to page 0 and back to page 3 makes the page load its config again, now with
		// the static field null.
		Screens.pick(activity, 0);
		Screens.pick(activity, 3);
		select(page(activity), R.id.spinner_province, 3);
		Spinner cities = (Spinner) page(activity).findViewById(R.id.spinner_city);
		assertEquals("邢台", cities.getItemAtPosition(1).toString());
		// Clearing the field again keeps the edited config out of later tests in the same process.
		forgetLoadedConfig();
	}

	@Test
	public void cityRulesShowAndRefuseMissingNumbers() {
		MainActivity activity = Screens.open(3);
		View page = page(activity);
		// 北京 by default: last 6 engine characters, no frame number.
		assertEquals("北京", ((Spinner) page.findViewById(R.id.spinner_city)).getSelectedItem().toString());
		// Under the default city's rule the engine editor is visible and the frame editor is not.
		// Five characters against a six-character tail rule make the query refuse.
		assertEquals(View.VISIBLE, visibility(page, R.id.engino_editor));
		assertEquals("请输入发动机号后6位", hint(page, R.id.editCarEnginNo));
		assertEquals(View.INVISIBLE, visibility(page, R.id.classno_editor));
		type(page, R.id.editCarCard, "A12345");
		type(page, R.id.editCarEnginNo, "12345");
		assertEquals("发动机号输入有误，请输入发动机尾号", query(page));

		// 河北: 石家庄 takes the last 6 frame characters, 保定 both full numbers.
		select(page, R.id.spinner_province, 3);
		// Choosing province 3 switches to its first city's rule, which shows the frame editor and
		// hides the engine editor.
		assertEquals(View.INVISIBLE, visibility(page, R.id.engino_editor));
		assertEquals(View.VISIBLE, visibility(page, R.id.classno_editor));
		assertEquals("请输入车架号后6位", hint(page, R.id.editCarClassno));
		type(page, R.id.editCarClassno, "12345");
		assertEquals("车架号输入有误，请输入发动机尾号", query(page));
		// City position 2 needs both full numbers. With a frame number typed but the engine number
		// empty, the engine number is the one refused.
		select(page, R.id.spinner_city, 2);
		assertEquals("请输入完整发动机号", hint(page, R.id.editCarEnginNo));
		assertEquals("请输入完整车架号", hint(page, R.id.editCarClassno));
		type(page, R.id.editCarEnginNo, "");
		type(page, R.id.editCarClassno, "LSVAB1234");
		assertEquals("发动机号输入有误，请输入发动机尾号", query(page));
		// None of the refused queries may have started another activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void queryShowsViolationsUploadsThemAndSavesTheCar() {
		MainActivity activity = Screens.open(3);
		View page = page(activity);
		// Looking the position up in PROVINCE_SHORT_NAMES avoids a fixed index. This relies on the
		// heading spinner listing that array in order.
		List<String> headings = Arrays.asList(ProvinceConfig.PROVINCE_SHORT_NAMES);
		select(page, R.id.spinnerCardHeading, headings.indexOf("鲁"));
		select(page, R.id.spinner_province, 4);
		select(page, R.id.spinner_city, 1);
		assertEquals("请输入发动机号后4位", hint(page, R.id.editCarEnginNo));
		// The plate is typed in lower case, but the detail screen shows it upper-cased after the
		// chosen heading.
		type(page, R.id.editCarCard, "b66k88");
		type(page, R.id.editCarEnginNo, "8812");
		// This probe sets the baseline count for the upload check further down.
		int before = probeUpload();
		assertTrue(before > 0);
		assertEquals("查询成功", query(page));

		// A successful query starts the detail activity through an intent that Robolectric only
		// records, so the test builds that activity from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarViolenceDetailActivity.class.getName(), intent.getComponent().getClassName());
		CarViolenceDetailActivity detail = Robolectric.buildActivity(CarViolenceDetailActivity.class, intent)
		        .setup().get();
		Screens.settle();
		View screen = detail.getWindow().getDecorView();
		assertEquals("鲁B66K88", text(screen, R.id.txtCarCard));
		assertEquals("山东", text(screen, R.id.txtProvince));
		assertEquals("济南", text(screen, R.id.txtCity));
		// These are totals over the three listed violations; the first row alone accounts for -200
		// and -6 of them.
		assertEquals("450", text(screen, R.id.txtTotalMoney));
		assertEquals("9", text(screen, R.id.txtTotalScore));
		assertEquals(View.GONE, visibility(screen, R.id.txtNoViolence));
		ListView list = (ListView) detail.findViewById(R.id.listViolenceDetail);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("驾驶机动车违反道路交通信号灯通行的", text(row, R.id.txtReason));
		assertEquals("-200", text(row, R.id.txtMoney));
		assertEquals("-6", text(row, R.id.txtScore));
		// The server took exactly one upload between the two probes: the detail screen's.
		assertEquals(before + 2, probeUpload());

		// The violation page, opened again, shows the saved car; so does the home page.
		Screens.pick(activity, 0);
		// The home page summary names the saved car and its violation count.
		assertEquals("鲁B66K88 有 [3] 条违章记录", text(page(activity), R.id.violation));
		Screens.pick(activity, 3);
		page = page(activity);
		// Back on the violation page, the saved-car panel is visible and shows the car and totals
		// from the last query.
		assertEquals(View.VISIBLE, visibility(page, R.id.preferdCar));
		assertEquals("鲁B66K88", text(page, R.id.txtCarCard));
		assertEquals("济南", text(page, R.id.txtCity));
		assertEquals("450", text(page, R.id.txtTotalMoney));
	}

	@Test
	public void cancellingAQueryEnablesTheQueryButtonAgain() {
		View page = page(Screens.open(3));
		type(page, R.id.editCarCard, "A12345");
		type(page, R.id.editCarEnginNo, "123456");
		// The query is cancelled through Screens.cancelBeforeItRuns. Afterwards the button must be
		// enabled again so that another query can be made.
		Screens.cancelBeforeItRuns(page.findViewById(R.id.btn_query));
		assertTrue(page.findViewById(R.id.btn_query).isEnabled());
	}

	@Test
	public void theFirstQueriedCarShowsWhenThePageResumes() {
		// The activity is built here through its own controller, which the pause and resume below
		// need, so the StubServer is started explicitly first.
		StubServer.start();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.pick(main.get(), 3);
		View page = page(main.get());
		// Before any query in this test the saved-car panel is gone.
		assertEquals(View.GONE, visibility(page, R.id.preferdCar));
		type(page, R.id.editCarCard, "A12345");
		type(page, R.id.editCarEnginNo, "123456");
		assertEquals("查询成功", query(page));
		// The page view captured before the pause is the one checked, so the same page must show
		// the queried car after resuming.
		main.pause().resume();
		assertEquals(View.VISIBLE, visibility(page, R.id.preferdCar));
		assertEquals("京A12345", text(page, R.id.txtCarCard));
	}
}
