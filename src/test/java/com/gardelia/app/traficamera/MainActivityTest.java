/*
 * Tests MainActivity's drawer navigation and its handling of the back key, with each test starting
 * the app through Screens.open. Pages are chosen by drawer position. Positions 0 to 5, 7 and 8
 * swap a fragment into the container, while 6, 9 and 10 start another activity or a share chooser
 * and leave the current page in place.
 */
package com.gardelia.app.traficamera;

import static com.gardelia.app.traficamera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.gardelia.app.traficamera.activity.CameraMapFragment;
import com.gardelia.app.traficamera.activity.CarViolenceFragment;
import com.gardelia.app.traficamera.activity.MyPromotionsFragment;
import com.gardelia.app.traficamera.activity.OfficeMapFragment;
import com.gardelia.app.traficamera.activity.RecordRankFragment;
import com.gardelia.app.traficamera.activity.SettingsActivity;
import com.umeng.fb.ConversationActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity start() {
		return Screens.open(0);
	}

	@Test
	public void startsOnTheHomePage() {
		MainActivity activity = start();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomepageFragment);
		// The date is split in two: calendar shows four digits, a dash, two digits and a dash, and
		// calendar_day shows the day's two digits.
		assertTrue(text(activity, R.id.calendar).matches("\\d{4}-\\d{2}-"));
		assertTrue(text(activity, R.id.calendar_day).matches("\\d{2}"));
		assertTrue(text(activity, R.id.lunar).contains("月"));
		// A fresh start has no nickname and no car saved, so both fields show their default
		// strings.
		assertEquals(activity.getString(R.string.not_set_nickname), text(activity, R.id.nickname));
		assertEquals(activity.getString(R.string.no_car), text(activity, R.id.violation));
		assertEquals("首页", activity.getActionBar().getTitle());
	}

	@Test
	public void backOnADrawerPageAsksToExitAndExitFinishesTheActivities() {
		MainActivity activity = Screens.open(4);
		Activity held = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered with the application so that exiting must finish this activity too.
		MainApplication.getInstance().addActivity(held);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		// Back on its own only asks; the activity keeps running until the dialog's positive button
		// is pressed.
		assertFalse(activity.isFinishing());

		// Exit ends the process; here it ends in an exception instead.
		SecurityManager system = System.getSecurityManager();
		// checkPermission is overridden to do nothing, so installing and later restoring this
		// manager is allowed; only checkExit refuses.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs work that the click posted to the main looper, so an exit made from a posted
			// message is reached as well.
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if neither the click nor the posted work tried to exit.
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later tests run without the throwing manager.
			System.setSecurityManager(system);
		}
		// These pass only if the activities were finished before the exit call threw.
		assertTrue(activity.isFinishing());
		assertTrue(held.isFinishing());
	}

	@Test
	public void keysOtherThanBackAreLeftToTheSystem() {
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// false tells the system that the key was not handled.
		assertFalse(start().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
	}

	@Test
	public void everyDrawerItemOpensItsPage() {
		MainActivity activity = start();
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// 11 entries, at positions 0 to 10.
		assertEquals(11, drawer.getCount());
		// Indexed by drawer position; null marks position 6, which starts SettingsActivity instead
		// and is checked below.
		Class<?>[] pages = { HomepageFragment.class, CameraMapFragment.class, OfficeMapFragment.class,
		        CarViolenceFragment.class, RecordRankFragment.class, MyPromotionsFragment.class, null,
		        AnnounceFragment.class, AboutFragment.class };
		// Start from another page, so that picking page 0 replaces it.
		Screens.pick(activity, 8);
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == null)
				continue;
			Screens.pick(activity, i);
			Fragment page = activity.getFragmentManager().findFragmentById(R.id.container);
			assertEquals(pages[i], page.getClass());
		}

		Screens.pick(activity, 6);
		assertEquals(SettingsActivity.class.getName(),
		        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Screens.pick(activity, 9);
		assertEquals(ConversationActivity.class.getName(),
		        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Screens.pick(activity, 10);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("进京证摄像头"));
		// Those three leave the current page in place.
		assertFalse(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomepageFragment);
	}
}
