/*
 * The change listener is registered in onCreate and removed in onDestroy. That pairing stops the
 * preferences from calling a destroyed activity.
 */
package com.gardelia.app.traficamera.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;

/**
 * Edits the preferences that ConfigReader reads: nickname, show_cameras, speak_cameras and
 * notifications_new_message. Each change is applied to ConfigReader at once.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * PreferenceActivity's screen methods are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		getPreferenceScreen().getSharedPreferences()
		        .registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
		        .unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is ignored. ConfigReader.update rereads its settings for any change.
		ConfigReader.update(this);
	}
}
