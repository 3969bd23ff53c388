/*
 * Opens the announcement and about pages through drawer positions 7 and 8, and the WeChat callback
 * activity directly, then checks what each one shows or does.
 */
package com.gardelia.app.traficamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.gardelia.app.traficamera.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@Test
	public void announcementsLoadTheServersPage() {
		MainActivity activity = Screens.open(7);
		WebView web = (WebView) activity.findViewById(R.id.announceWebView);
		assertEquals("http://tramera.example:8080/tramera/mobile/splash.html",
		        shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsNameAndVersionAndChecksForAnUpdate() {
		MainActivity activity = Screens.open(8);
		assertEquals("进京证摄像头", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
		activity.findViewById(R.id.btnCheckUpdate).performClick();
		// Runs the looper so the update check finishes and its toast appears before it is read.
		Screens.settle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theWeChatCallbackScreenStarts() {
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The screen is expected to finish itself straight after start-up.
		assertTrue(activity.isFinishing());
	}
}
