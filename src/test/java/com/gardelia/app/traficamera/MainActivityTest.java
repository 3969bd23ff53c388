package com.gardelia.app.traficamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.app.traficamera.activity.CameraMapFragment;
import com.gardelia.app.traficamera.activity.CarViolenceFragment;
import com.gardelia.app.traficamera.activity.MyPromotionsFragment;
import com.gardelia.app.traficamera.activity.OfficeMapFragment;
import com.gardelia.app.traficamera.activity.RecordRankFragment;
import com.gardelia.app.traficamera.activity.SettingsActivity;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity start() {
		return Screens.open(0);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsOnTheHomePage() {
		MainActivity activity = start();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomepageFragment);
		assertTrue(text(activity, R.id.calendar).matches("\\d{4}-\\d{2}-"));
		assertTrue(text(activity, R.id.calendar_day).matches("\\d{2}"));
		assertTrue(text(activity, R.id.lunar).contains("月"));
		assertEquals(activity.getString(R.string.not_set_nickname), text(activity, R.id.nickname));
		assertEquals(activity.getString(R.string.no_car), text(activity, R.id.violation));
		assertEquals("首页", activity.getActionBar().getTitle());
	}

	@Test
	public void everyDrawerItemOpensItsPage() {
		MainActivity activity = start();
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(11, drawer.getCount());
		Class<?>[] pages = { HomepageFragment.class, CameraMapFragment.class, OfficeMapFragment.class,
		        CarViolenceFragment.class, RecordRankFragment.class, MyPromotionsFragment.class, null,
		        AnnounceFragment.class, AboutFragment.class };
		// Start from another page, so that picking page 0 replaces it.
		pick(activity, drawer, 8);
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == null)
				continue;
			pick(activity, drawer, i);
			Fragment page = activity.getFragmentManager().findFragmentById(R.id.container);
			assertEquals(pages[i], page.getClass());
		}

		pick(activity, drawer, 6);
		assertEquals(SettingsActivity.class.getName(),
		        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pick(activity, drawer, 9);
		assertEquals(ConversationActivity.class.getName(),
		        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pick(activity, drawer, 10);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("进京证摄像头"));
		// Those three leave the current page in place.
		assertFalse(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomepageFragment);
	}

	private static void pick(MainActivity activity, ListView drawer, int position) {
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		Screens.settle();
	}
}
