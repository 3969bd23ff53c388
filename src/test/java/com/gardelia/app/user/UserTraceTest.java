package com.gardelia.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTraceTest {

	private static int probe() {
		UserTraceEx t = new UserTraceEx();
		t.setAppName("probe");
		t.setFunctionPage("probe");
		return UserTraceService.add(t);
	}

	@Test
	public void openingTheViolationPageStoresItsTrace() {
		MainActivity activity = Screens.open(0);
		int before = probe();
		assertTrue(before > 0);

		// The page sends its trace on a thread of its own; pick settles, which gives it time to
		// finish.
		Screens.pick(activity, 3);

		// The server numbers stored traces one by one: the page's came between the two probes.
		assertEquals(before + 2, probe());
	}
}
