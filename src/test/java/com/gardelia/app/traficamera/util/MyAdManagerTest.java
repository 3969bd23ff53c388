/*
 * Checks, in one Robolectric test, that MyAdManager.isOn decides from the mode set last and the
 * active network that the shadowed ConnectivityManager reports. The connect helper swaps in a
 * connected network of the given type, so each assertion sees only the most recent connect or
 * setActiveNetworkInfo call. Init runs before the manager is fetched and before any isOn call.
 */
package com.gardelia.app.traficamera.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyAdManagerTest {

	private ConnectivityManager connectivity;

	private void connect(int type) {
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
		        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void isOnFollowsNetworkTypeAndMode() {
		// MyAdManager keeps its state in statics, so every case runs in this one test.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		MyAdManager.Init(activity);
		connectivity = (ConnectivityManager) activity.getApplicationContext()
		        .getSystemService(Context.CONNECTIVITY_SERVICE);

		// The mode is given in capitals here, while AdsTest uses "wifi", so the first assertion
		// passes only if the mode is matched without regard to case.
		MyAdManager.setMode("WIFI");
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(MyAdManager.isOn());
		connect(ConnectivityManager.TYPE_MOBILE);
		assertFalse(MyAdManager.isOn());

		// The mobile network from the line above is still active, yet "always" gives true.
		MyAdManager.setMode("always");
		assertTrue(MyAdManager.isOn());
		// Without a network the power switch decides, and it is off.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(MyAdManager.isOn());

		// Even on wifi, "none" turns ads off, so the mode outranks the network type.
		MyAdManager.setMode("none");
		connect(ConnectivityManager.TYPE_WIFI);
		assertFalse(MyAdManager.isOn());
	}
}
