/*
 * Shows the violation query result for one car taken from the intent extras "car" and "result".
 * The plate, province, city, total fine and total points are always shown, but the itemised list
 * only when the result is the detailed subtype. In that case each violation is also wrapped in a
 * CarViolenceEx tagged with the car's province and plate and sent by a background
 * ViolationUploadTask, whose outcome is only logged. An ad bar is loaded after the data, and page
 * start and end go to two analytics agents.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardelia.app.cheshouye.car.Car;
import com.gardelia.app.cheshouye.car.CarViolence;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResult;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.tramera.data.CarViolenceEx;
import com.gardelia.app.tramera.rpc.CarViolenceUploadService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarViolenceDetailActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = CarViolenceDetailActivity.class.getSimpleName();
	private static final String PAGE_NAME = "ViolenceDetail";

	private TextView txtCarCard;
	private TextView txtTotalMoney;
	private TextView txtTotalScore;
	private TextView txtNoViolence;
	private TextView txtProvince;
	private TextView txtCity;
	private ListView listViolenceDetail;
	private ImageButton btnRefresh;

	/**
	 * Set from the intent in loadData. resultDetail is assigned only when the result is the
	 * detailed subtype.
	 */
	private Car car;
	private CarViolenceQueryResultBasic resultBasic;
	private CarViolenceQueryResult resultDetail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TCAgent.onPageStart(this, PAGE_NAME);

		setContentView(R.layout.activity_car_violence_detail);
		txtCarCard = (TextView) findViewById(R.id.txtCarCard);
		txtTotalMoney = (TextView) findViewById(R.id.txtTotalMoney);
		txtTotalScore = (TextView) findViewById(R.id.txtTotalScore);
		txtNoViolence = (TextView) findViewById(R.id.txtNoViolence);
		txtProvince = (TextView) findViewById(R.id.txtProvince);
		txtCity = (TextView) findViewById(R.id.txtCity);
		listViolenceDetail = (ListView) findViewById(R.id.listViolenceDetail);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		loadData();
		
		MyAdManager.Init(this);
		MyAdManager.loadAdBar(this);
	}

	/**
	 * The launching intent must carry both "car" and "result" extras; the getters below are called
	 * on them without checks.
	 */
	private void loadData() {
		Bundle data = getIntent().getExtras();
		car = (Car) data.get("car");
		resultBasic = (CarViolenceQueryResultBasic) data.get("result");

		txtCarCard.setText(car.getHphm());
		txtTotalMoney.setText(Integer.toString(resultBasic.getTotal_money()));
		txtTotalScore.setText(Integer.toString(resultBasic.getTotal_score()));
		txtProvince.setText(car.getProvince());
		txtCity.setText(car.getCity());

		// Only the detailed subtype carries a violation history. Any other result shows the
		// no-violation text and uploads nothing.
		if (resultBasic instanceof CarViolenceQueryResult) {
			txtNoViolence.setVisibility(View.GONE);

			resultDetail = (CarViolenceQueryResult) resultBasic;
			bindData(listViolenceDetail, resultDetail.getHistorys());
			
			// Upload the violations tagged with the car's province and plate
			ArrayList<CarViolenceEx> recordList = new ArrayList<CarViolenceEx>();
			// Walks the same history that was just bound to the list, so the upload holds exactly
			// the rows on screen.
			for(CarViolence v : resultDetail.getHistorys()){
				CarViolenceEx x = new CarViolenceEx(v);
				x.setProvinceName(car.getProvince());
				x.setCar(car.getHphm());
				recordList.add(x);
			}
			// No reference to the task is kept, so it is not cancelled when the activity is
			// destroyed.
			new ViolationUploadTask().execute(recordList);
		} else {
			txtNoViolence.setVisibility(View.VISIBLE);
		}
	}

	private void bindData(ListView list, List<CarViolence> historys) {
		List<Map<String, Object>> listData = getDataForListView(historys);

		SimpleAdapter adapter = new SimpleAdapter(
				this,
				listData,
				R.layout.activity_car_violence_item,
				new String[] { "location", "reason", "money", "score", "datetime" },
				new int[] { R.id.txtLocation, R.id.txtReason, R.id.txtMoney,
						R.id.txtScore, R.id.txtDatetime });

		list.setAdapter(adapter);
	}

	/**
	 * Row keys match the adapter's key array in bindData. Fine and points are negated for display:
	 * a getMoney of 200 and a getFen of 3 show as -200 and -3.
	 */
	private static List<Map<String, Object>> getDataForListView(List<CarViolence> violenceData) {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < violenceData.size(); i++) {
			CarViolence rec = violenceData.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("location", rec.getOccur_area());
			map.put("reason", rec.getInfo());
			map.put("money", -rec.getMoney());
			map.put("score", -rec.getFen());
			map.put("datetime", rec.getOccur_date());
			result.add(map);
		}

		return result;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	/**
	 * Runs the upload off the UI thread. It has no onPostExecute, so the Boolean result is never
	 * read, and failures show up only in the log.
	 */
	private class ViolationUploadTask extends AsyncTask<List<CarViolenceEx>, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(List<CarViolenceEx>... params) {
			try {
				// Only the first argument is sent, which is the single list passed in loadData.
				CarViolenceUploadService.add(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "Failed to upload violations:"+ e.getMessage());
				return false;
			}
			return true;
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the page span started in onCreate, matching the create/destroy pairing.
		TCAgent.onPageEnd(this, PAGE_NAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
	}

	@Override
	protected void onPause() {
		// Ends the page span before the superclass pause, mirroring onResume, where the span
		// starts after the superclass resume.
		MobclickAgent.onPageEnd(PAGE_NAME);
		super.onPause();
	}
}
