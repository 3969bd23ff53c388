/*
 * Checks that settings edited through the preference screen reach ConfigReader once the settings
 * activity closes, and that the home and camera pages then follow them. The settings activity is
 * run through its full lifecycle with a controller, standing in for leaving it with back.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.TextView;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.traficamera.util.ConfigReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * findPreference on a PreferenceActivity is deprecated; the suppression covers those calls.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void editedSettingsApplyOnceBack() {
		MainActivity activity = Screens.open(0);
		// The home page's prompt opens the settings.
		activity.findViewById(R.id.nickname).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(
		        SettingsActivity.class, intent).setup();
		SettingsActivity settings = controller.get();
		((EditTextPreference) settings.findPreference("nickname")).setText("老王");
		((CheckBoxPreference) settings.findPreference("show_cameras")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("speak_cameras")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("notifications_new_message")).setChecked(false);
		// Pausing, stopping and destroying the activity plays the part of leaving it, after which
		// ConfigReader must return the edited values.
		controller.pause().stop().destroy();

		assertEquals("老王", ConfigReader.getNickname());
		assertFalse(ConfigReader.isShowCameras());
		assertFalse(ConfigReader.isSpeakCameras());
		assertFalse(ConfigReader.isReceiveNotifications());

		// With cameras hidden the camera map loads none, so it tells of no loaded cameras.
		ShadowToast.reset();
		// With cameras hidden, opening the camera page must show no toast at all.
		Screens.pick(activity, 1);
		assertEquals(0, ShadowToast.shownToastCount());

		Screens.pick(activity, 0);
		// The home greeting must use the new nickname.
		assertEquals("你好，老王", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
	}
}
