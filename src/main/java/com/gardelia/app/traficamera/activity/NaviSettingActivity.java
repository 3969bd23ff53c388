package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;

/**
 * Shows the navigation options that NaviCustomFragment sends as extras and lets the user change
 * them. On back they go to MainActivity in a new intent (the one it already runs is brought to
 * the front), where the navigation screen reads them again on resume. The theme is carried
 * through unchanged.
 */
public class NaviSettingActivity extends Activity implements View.OnClickListener {
	private int themeStyle;
	private RadioGroup dayNightGroup;
	private RadioGroup deviationGroup;
	private RadioGroup jamGroup;
	private RadioGroup trafficGroup;
	private RadioGroup cameraGroup;
	private RadioGroup screenGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navisetting);

		dayNightGroup = (RadioGroup) findViewById(R.id.day_night_group);
		deviationGroup = (RadioGroup) findViewById(R.id.deviation_group);
		jamGroup = (RadioGroup) findViewById(R.id.jam_group);
		trafficGroup = (RadioGroup) findViewById(R.id.traffic_group);
		cameraGroup = (RadioGroup) findViewById(R.id.camera_group);
		screenGroup = (RadioGroup) findViewById(R.id.screen_group);
		findViewById(R.id.setting_back_image).setOnClickListener(this);

		// The keys are the ones NaviCustomFragment puts in and reads back.
		Bundle bundle = getIntent().getExtras();
		themeStyle = bundle.getInt("theme");
		dayNightGroup.check(bundle.getBoolean("daynightmode") ? R.id.nightradio : R.id.dayratio);
		deviationGroup.check(bundle.getBoolean("deviationrecalculation") ? R.id.deviationyesradio
				: R.id.deviationnoradio);
		jamGroup.check(bundle.getBoolean("jamrecalculation") ? R.id.jam_yes_radio : R.id.jam_no_radio);
		trafficGroup.check(bundle.getBoolean("trafficbroadcast") ? R.id.trafficyesradio
				: R.id.trafficnoradio);
		cameraGroup.check(bundle.getBoolean("camerabroadcast") ? R.id.camerayesradio
				: R.id.cameranoradio);
		screenGroup.check(bundle.getBoolean("screenon") ? R.id.screenonradio : R.id.screenoffradio);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putInt("theme", themeStyle);
		bundle.putBoolean("daynightmode", dayNightGroup.getCheckedRadioButtonId() == R.id.nightradio);
		bundle.putBoolean("deviationrecalculation",
				deviationGroup.getCheckedRadioButtonId() == R.id.deviationyesradio);
		bundle.putBoolean("jamrecalculation", jamGroup.getCheckedRadioButtonId() == R.id.jam_yes_radio);
		bundle.putBoolean("trafficbroadcast",
				trafficGroup.getCheckedRadioButtonId() == R.id.trafficyesradio);
		bundle.putBoolean("camerabroadcast",
				cameraGroup.getCheckedRadioButtonId() == R.id.camerayesradio);
		bundle.putBoolean("screenon", screenGroup.getCheckedRadioButtonId() == R.id.screenonradio);

		// CLEAR_TOP with SINGLE_TOP hands the intent to the running MainActivity's onNewIntent
		// instead of starting a new one.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
