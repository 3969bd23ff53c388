package com.gardelia.app.traficamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;

import java.lang.reflect.Field;

import net.youmi.android.banner.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Sets the network that MyAdManager sees. It keeps the context of its first Init for the whole
	 * process, which under Robolectric may be an earlier test's application.
	 */
	private static void connect(Integer type) throws Exception {
		Field held = MyAdManager.class.getDeclaredField("appContext");
		held.setAccessible(true);
		Context context = held.get(null) == null ? RuntimeEnvironment.getApplication() : (Context) held.get(null);
		ConnectivityManager connectivity = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
		        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void theBannerShowsOnWifiOnly() throws Exception {
		// The default mode; MyAdManager keeps it in a static.
		MyAdManager.setMode("wifi");
		connect(ConnectivityManager.TYPE_MOBILE);
		// The camera map starts the ad manager and, with ads off, shrinks its ad bar.
		MainActivity activity = Screens.open(1);
		assertEquals(1, activity.findViewById(R.id.adBar).getLayoutParams().height);
		Screens.pick(activity, 4);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildCount());

		connect(ConnectivityManager.TYPE_WIFI);
		// From the home page, which has no ad bar: the banner goes to the first adLayout in the
		// activity, and while a page is replaced the old one is still there.
		Screens.pick(activity, 0);
		Screens.pick(activity, 2);
		ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);

		connect(null);
		Screens.pick(activity, 0);
		Screens.pick(activity, 3);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildCount());
		// The online config is not to be had here, and its failure leaves the mode as it was.
		assertEquals("wifi", MyAdManager.getMode());
	}
}
