/*
 * Drives the new-promotion form end to end under Robolectric. The first test starts it from a
 * click on the office map and checks that the form rejects bad input in a set order: phone, then
 * date, then office. It then checks that a valid submit is stored on the server, returned to the
 * map as a marker, and listed on the my-promotions page. The second test opens the form in edit
 * mode and checks the date shown after a pick. The helpers share no state; each one settles the
 * main looper so the next assertion sees the updated screen.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.data.EntryPromotionSimple;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPromotionActivityTest {

	@Test
	public void aPromotionPickedOnTheMapIsCheckedStoredShownAndListed() {
		// Page 2 is the office map; the loading dialog must be gone before clicks reach it.
		MainActivity activity = Screens.open(2);
		OfficeMapFragmentTest.settleUntilLoaded();
		OfficeMapFragment page = (OfficeMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		MapView map = (MapView) activity.findViewById(R.id.entry_map);
		// Offices are read straight from the service so expected names and counts do not depend on
		// what the map shows.
		List<EntryOffice> offices = EntryPromotionServices.getOffices();

		// The menu's new-promotion item, then a map click, opens the form at the clicked point.
		clickNewPromotion(activity);
		// The toast confirms the page is now waiting for a start point, so the next map click is
		// taken as one.
		assertEquals("请在地图上点击，选择出发地", ShadowToast.getTextOfLatestToast());
		// Adds up to 0.00999 degrees to the latitude, so different runs place markers at different
		// points; for example, a remainder of 437 gives 39.93437.
		double latitude = 39.93 + (System.nanoTime() % 1000) / 100000.0;
		page.onMapClick(new LatLng(latitude, 116.36));
		// The map click must have started exactly the form, carrying the clicked point in its
		// intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewPromotionActivity.class.getName(), started.getComponent().getClassName());

		NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class, started).setup().get();
		Spinner spinner = (Spinner) form.findViewById(R.id.office);
		OfficeMapFragmentTest.settleUntil(() -> spinner.getCount() > 0);
		View screen = form.getWindow().getDecorView();
		// With %f each coordinate has six decimals, e.g. "(39.934370, 116.360000)".
		assertEquals(String.format("(%f, %f)", latitude, 116.36), Screens.text(screen, R.id.position));
		assertEquals(ConfigReader.getNickname(), Screens.text(screen, R.id.promoter));
		// The spinner holds one entry more than there are offices, so office i sits at position i
		// + 1; position 2 is therefore offices.get(1).
		assertEquals(offices.size() + 1, spinner.getCount());
		assertEquals(offices.get(1).getName(), spinner.getItemAtPosition(2));

		// The nanoTime suffix makes the memo unique, so the stored promotion can be found among
		// earlier runs' data.
		String memo = "new-promotion-" + System.nanoTime();
		((EditText) form.findViewById(R.id.note)).setText(memo);
		((EditText) form.findViewById(R.id.telephone)).setText("1380013800");
		// A ten-digit number is refused before the date or the office is checked.
		submit(form);
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.telephone)).setText("13800138000");
		// Yesterday is refused as a departure, even with a valid phone number.
		pickDate(form, -1);
		submit(form);
		assertEquals("出发时间填错了吧？您都出发了还发起拼车？！", ShadowToast.getTextOfLatestToast());

		pickDate(form, 1);
		submit(form);
		// With phone and date valid, the office prompt is all that remains; the form must stay
		// open and nothing may be stored yet.
		assertEquals("请选择办证处", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertFalse(memos(EntryPromotionServices.getMyPromotions()).contains(memo));

		// Position 2 selects offices.get(1), the office the stored promotion is later checked
		// against.
		spinner.setSelection(2);
		Screens.settle();
		submit(form);
		// The wait ends on either outcome (the form finishing or the button re-enabled after a
		// failure); the toast below tells which one happened.
		OfficeMapFragmentTest.settleUntil(() -> form.isFinishing() || form.findViewById(R.id.submit).isEnabled());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Intent result = shadowOf(form).getResultIntent();
		EntryPromotionFull stored = null;
		// Scans every promotion of this device; the unique memo matches at most this run's one.
		for (EntryPromotionFull p : EntryPromotionServices.getMyPromotions()) {
			if (memo.equals(p.getMemo())) {
				stored = p;
			}
		}
		assertNotNull(stored);
		assertEquals("13800138000", stored.getMobile());
		assertEquals(offices.get(1).getName(), stored.getOffice().getName());
		// The stored latitude must equal the clicked one to within 1e-9, so the point survives the
		// round trip unrounded.
		assertEquals(latitude, stored.getLatitude(), 1e-9);

		// Back on the map, the result reloads the promotions and the new one has a marker.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
		OfficeMapFragmentTest.settleUntilLoaded();
		// Taps where the new marker should stand; the info window that opens must carry the memo.
		OfficeMapFragmentTest.tap(map, latitude, 116.36);
		assertEquals(memo, Screens.text(map, R.id.entry_promotion_note));

		// My promotions lists it.
		Screens.pick(activity, 5);
		ListView list = (ListView) activity.findViewById(R.id.my_promotion_list);
		OfficeMapFragmentTest.settleUntil(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		View row = null;
		// Each row is built fresh with getView, and its texts are read to find the one whose note
		// is the memo.
		for (int i = 0; i < rows.getCount(); i++) {
			View v = rows.getView(i, null, list);
			if (memo.equals(Screens.text(v, R.id.entry_promotion_note))) {
				row = v;
			}
		}
		assertNotNull(row);
		assertEquals("13800138000", Screens.text(row, R.id.entry_promotion_telephone));
		assertEquals(offices.get(1).getName(), Screens.text(row, R.id.entry_promotion_address));
		assertEquals(ConfigReader.getNickname(), Screens.text(row, R.id.entry_promotion_promoter));

		// There the same menu item opens the office map, waiting for a start point.
		ShadowToast.reset();
		clickNewPromotion(activity);
		Screens.settle();
		// From the list page the item switches the container back to the office map.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof OfficeMapFragment);
		assertEquals("请在地图上点击，选择出发地", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPromotionBeingEditedTakesAPickedDate() {
		// An empty promotion plus a title puts the form in edit mode, with no map click involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPromotionActivity.class)
		        .putExtra(NewPromotionActivity.KEY_TITLE, "编辑")
		        .putExtra(NewPromotionActivity.KEY_PROMOTION, new EntryPromotionSimple());
		NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class, intent).setup().get();
		pickDate(form, 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The date field must show tomorrow, formatted by Utils.getDateString.
		assertEquals(Utils.getDateString(day), Screens.text(form.getWindow().getDecorView(), R.id.date));
	}

	/** Picks the action bar's new-promotion item, after the menu is rebuilt for the current page. */
	private static void clickNewPromotion(MainActivity activity) {
		// The menu depends on the current page, so it is rebuilt and settled before the item is
		// looked up.
		activity.invalidateOptionsMenu();
		Screens.settle();
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.new_promotion);
		assertNotNull(item);
		// Calls the handler directly rather than tapping the action bar.
		activity.onOptionsItemSelected(item);
	}

	private static void submit(NewPromotionActivity form) {
		// Settling lets validation, toasts and any server call started by the click run before the
		// caller asserts.
		form.findViewById(R.id.submit).performClick();
		Screens.settle();
	}

	/** Picks today plus {@code days} in the date dialog. */
	private static void pickDate(NewPromotionActivity form, int days) {
		form.findViewById(R.id.date).performClick();
		// Clicking the date field must have shown a DatePickerDialog as the latest dialog.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar and DatePicker both count months from zero, so the values pass through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the chosen date to the form.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	/**
	 * Used to show that no promotion with the memo was stored before a valid submit.
	 */
	private static List<String> memos(List<EntryPromotionFull> promotions) {
		List<String> memos = new ArrayList<String>();
		for (EntryPromotionFull p : promotions) {
			memos.add(p.getMemo());
		}
		return memos;
	}
}
