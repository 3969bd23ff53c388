/*
 * Shows one camera's capture records and corrections. The title and note come from the launching
 * intent's "camName" and "note" extras, and a background DataLoadingTask fetches both lists by
 * that name while a cancellable spinner dialog is shown. When the task finishes, each non-null
 * list is mapped to key/value rows, bound through a SimpleAdapter and passed to the list-height
 * helper. Closing the dialog or destroying the activity cancels the task. Page start and end go to
 * two analytics agents: one across create/destroy and one across resume/pause.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.CameraCorrection;
import com.gardelia.app.tramera.rpc.CameraCorrectionService;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tdz.android.UiUtils;

public class CamRecDetailActivity extends Activity {
	private static final String TAG = CamRecDetailActivity.class.getSimpleName();
	private static final String PAGE_NAME = "CameraDetail";
	private ListView recList;
	private ListView corrList;
	private TextView titleView;
	private TextView noteView;
	private ProgressDialog progressDialog;

	/**
	 * Both lists are written on the background thread and read on the UI thread in onPostExecute.
	 * They stay null until a fetch returns, and a null list leaves its ListView unbound.
	 */
	private List<CameraCaptureRecord> recListData = null;
	private List<CameraCorrection> corrListData = null;

	/**
	 * Kept so that the dialog's cancel listener and onDestroy can cancel the load still in flight.
	 */
	private DataLoadingTask currTask;

	/**
	 * Serves both as the title text and as the lookup key passed to both services.
	 */
	private String camName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TCAgent.onPageStart(this, PAGE_NAME);

		setContentView(R.layout.activity_cam_rec_detail);

		recList = (ListView) findViewById(R.id.cam_rec_list);
		corrList = (ListView) findViewById(R.id.cam_rec_correct_list);
		titleView = (TextView) findViewById(R.id.cam_rec_detail_title);
		noteView = (TextView) findViewById(R.id.cam_rec_detail_note);

		Intent intent = getIntent();
		camName = intent.getStringExtra("camName");
		String note = intent.getStringExtra("note");

		titleView.setText(camName);
		noteView.setText(note);

		// Loading starts only here, so every creation of the activity, recreation included,
		// fetches the data again.
		currTask = new DataLoadingTask();
		currTask.execute();
	}

	/**
	 * Builds one map per correction, keyed by the names the correction adapter binds to its row
	 * views. An empty list gives an empty result.
	 */
	private List<Map<String, Object>> getDataForCorrListView(List<CameraCorrection> corrL) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < corrL.size(); i++) {
			CameraCorrection rec = corrL.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rec_detail_nickname", rec.getNickname());
			Timestamp t = rec.getSubmitTime();
			// Timestamp's getYear counts from 1900 and getMonth from 0, hence the offsets. A
			// getYear of 100 and a getMonth of 0 print as 2000 and 01, and month and day are
			// zero-padded to two digits.
			map.put("rec_detail_submit_time", String.format("%d-%02d-%02d", t.getYear() + 1900, t.getMonth() + 1, t.getDate()));
			map.put("rec_detail_note", rec.getNote());

			result.add(map);
		}

		return result;
	}
	/**
	 * Maps capture records like the correction mapper does, and adds a "rec_detail_detail" line.
	 */
	private static List<Map<String, Object>> getDataForListView(List<CameraCaptureRecord> recL) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < recL.size(); i++) {
			CameraCaptureRecord rec = recL.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rec_detail_nickname", rec.getNickname());
			Timestamp t = rec.getTimestamp();
			map.put("rec_detail_submit_time", String.format("%d-%02d-%02d", t.getYear() + 1900, t.getMonth() + 1, t.getDate()));
			// The submit-time column uses the record's timestamp, while the detail line uses its
			// separate date value, printed with the device's locale format after the type name and
			// direction description.
			t = rec.getDate();
			map.put("rec_detail_detail", CaptureRecordsService.getTypeName(rec.getType()) + "    " + CaptureRecordsService.getDirectionDesc(rec.getDirection()) + "    "
					+ t.toLocaleString());
			map.put("rec_detail_note", rec.getNote());

			result.add(map);
		}

		return result;
	}

	private class DataLoadingTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据，请稍候...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both fetches share one try. If the second throws, the first list stays assigned, but
			// false is returned and nothing is shown.
			try {
				recListData = CaptureRecordsService.getByName(camName);
				corrListData = CameraCorrectionService.getByName(camName);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				dismissProgressDialog();
				if (result) {
					if (recListData != null) {
						List<Map<String, Object>> recData = getDataForListView(recListData);

						// SimpleAdapter pairs keys with view ids by position, so the two arrays
						// must stay in the same order.
						SimpleAdapter adapter = new SimpleAdapter(CamRecDetailActivity.this, recData, R.layout.camera_caprec_detail_item, new String[] { "rec_detail_nickname",
								"rec_detail_submit_time", "rec_detail_detail", "rec_detail_note" }, new int[] { R.id.rec_detail_nickname, R.id.rec_detail_submit_time,
								R.id.rec_detail_detail, R.id.rec_detail_note });

						recList.setAdapter(adapter);
						// Called after setAdapter so that the helper works on the rows just bound.
						UiUtils.setListViewHeightBasedOnChildren(recList);
					}
					if (corrListData != null) {
						List<Map<String, Object>> corrData = getDataForCorrListView(corrListData);
						SimpleAdapter corrAdapter = new SimpleAdapter(CamRecDetailActivity.this, corrData, R.layout.camera_caprec_correct_detail_item, new String[] {
								"rec_detail_nickname", "rec_detail_submit_time", "rec_detail_note" }, new int[] { R.id.rec_detail_nickname, R.id.rec_detail_submit_time,
								R.id.rec_detail_note });

						corrList.setAdapter(corrAdapter);
						UiUtils.setListViewHeightBasedOnChildren(corrList);
					}
				} else {
					Toast.makeText(CamRecDetailActivity.this, ":) 加载数据失败，请稍后重试。", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while displaying camera data:" + e.getMessage());
				Toast.makeText(CamRecDetailActivity.this, ":) 加载数据失败，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The dialog is built once and reused, so its message is set only on the first call, and later
	 * calls with other text still show the first message.
	 */
	private void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// Cancelable lets the back key close the dialog, which fires the listener below and
			// cancels the load.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(msg);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (currTask != null)
						currTask.cancel(true);
				}
			});
		}
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// A load still running is cancelled and its dialog closed with the activity.
		if (currTask != null)
			currTask.cancel(true);
		dismissProgressDialog();
		super.onDestroy();
		TCAgent.onPageEnd(this, PAGE_NAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so each visible stretch of the page is counted.
		MobclickAgent.onPageStart(PAGE_NAME);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME);
		super.onPause();
	}
}
