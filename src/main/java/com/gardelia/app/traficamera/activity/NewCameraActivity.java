/*
 * Gathers a new traffic camera from a form, checks it, and uploads it in the background. onCreate
 * fills the coordinates and address from the launching Intent. Submit validates the name, the
 * directions and the violation type in that order, and stops at the first missing one with a
 * toast. On success the activity returns the uploaded camera to its caller with RESULT_OK and
 * finishes. The progress dialog and currTask are shared state, so cancelling the dialog cancels
 * the running upload.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.tramera.rpc.CameraService;

public class NewCameraActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = NewCameraActivity.class.getSimpleName();

	private EditText cameraName;
	private EditText cameraAddress;
	private CheckBox dirW2E;
	private CheckBox dirE2W;
	private CheckBox dirS2N;
	private CheckBox dirN2S;
	private RadioButton typeJjz;
	private RadioButton typeRushour;
	private RadioButton typeTailno;
	private EditText location;
	private EditText noteEdit;
	private Button btnSubmit;
	/**
	 * Holds the running upload so the dialog's cancel listener can stop it; it is set back to null
	 * when the task ends or is cancelled.
	 */
	private CameraUploadTask currTask;
	ProgressDialog progressDialog;
	
	private double latitude;
	private double longtitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_camera);

		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);
		cameraName = (EditText) findViewById(R.id.name);
		cameraAddress = (EditText) findViewById(R.id.address);
		dirW2E = (CheckBox) findViewById(R.id.dir_w2e);
		dirE2W = (CheckBox) findViewById(R.id.dir_e2w);
		dirS2N = (CheckBox) findViewById(R.id.dir_s2n);
		dirN2S = (CheckBox) findViewById(R.id.dir_n2s);
		typeJjz = (RadioButton) findViewById(R.id.radio_jjz);
		typeRushour = (RadioButton) findViewById(R.id.radio_rushour);
		typeTailno = (RadioButton) findViewById(R.id.radio_tailno);
		location = (EditText) findViewById(R.id.location);
		noteEdit = (EditText) findViewById(R.id.note);

		// Missing extras default to 0, so the camera can be saved at coordinates 0, 0.
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longtitude = getIntent().getDoubleExtra("longtitude", 0);
		// Shows longitude first, then latitude.
		location.setText(String.format("经度:%f, 纬度:%f", longtitude, latitude));

		address = getIntent().getStringExtra("address");
		cameraAddress.setText(address);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			try {
				TrafficCamera camera = new TrafficCamera();
				String name = cameraName.getText().toString().trim();

				// Names shorter than two characters after trimming are rejected.
				if (name == null || name.length() < 2) {
					Toast.makeText(this, "请输入摄像头名称（位置）", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Builds a comma-separated list; for example, W->E and S->N checked gives
				// "W->E,S->N," before the trailing comma is cut.
				String dir = "";
				if (dirW2E.isChecked()) {
					dir += "W->E,";
				}

				if (dirE2W.isChecked()) {
					dir += "E->W,";
				}

				if (dirS2N.isChecked()) {
					dir += "S->N,";
				}

				if (dirN2S.isChecked()) {
					// The last direction has no comma, so the trimming step below only removes a
					// comma that the earlier entries left behind.
					dir += "N->S";
				}

				if (dir.length() == 0) {
					Toast.makeText(this, "请选择行车方向", Toast.LENGTH_SHORT).show();
					return;
				}

				if (dir.endsWith(",")) {
					dir = dir.substring(0, dir.length() - 1);
				}

				// Type codes are 0, 1 and 2, in the order of the three radio buttons.
				if (typeJjz.isChecked()) {
					camera.setType(0);
				} else if (typeRushour.isChecked()) {
					camera.setType(1);
				} else if (typeTailno.isChecked()) {
					camera.setType(2);
				} else {
					Toast.makeText(this, "请选择违章类型", Toast.LENGTH_SHORT).show();
					return;
				}

				camera.setDirection(dir);
				camera.setName(name);
				camera.setAddress(address);
				camera.setLatitude(latitude);
				camera.setLongtitude(longtitude);
				camera.setNickname(ConfigReader.getNickname());
				camera.setDeviceId(ConfigReader.getDeviceId());
				camera.setNote(this.noteEdit.getText().toString().trim());

				currTask = new CameraUploadTask();
				currTask.execute(camera);
			} catch (Exception e) {
				if (e != null)
					Toast.makeText(this, "提交失败:" + e.getMessage(),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, "提交失败,请稍后重试", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private class CameraUploadTask extends
			AsyncTask<TrafficCamera, Integer, Integer> {
		private TrafficCamera camera;

		@Override
		protected void onPreExecute() {
			btnSubmit.setEnabled(false);
			showProgressDialog("正在提交，请稍侯...");
		}

		@Override
		protected Integer doInBackground(TrafficCamera... params) {
			try {
				// A failed call leaves camera null and makes the task return 0, which
				// onPostExecute treats as failure.
				int cid = CameraService.add(params[0]);
				camera = params[0];
				return cid;
			} catch (Exception e) {
				Log.e(TAG, "Failed to upload camera:" + e.getMessage());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			
			// Only a positive id counts as success.
			if (result > 0) {
				Toast.makeText(NewCameraActivity.this,
						"您已成功添加一个摄像头，感谢您的支持，我代表其他外地牌车主感谢您！",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The camera goes inside a nested Bundle under "camera", which itself sits in the
				// Intent under "camera", so the caller has to unwrap both levels.
				bundle.putSerializable("camera", camera);
				intent.putExtra("camera", bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(NewCameraActivity.this, ":) 提交失败，请稍后重试",
						Toast.LENGTH_LONG).show();
			}
			btnSubmit.setEnabled(true);
			currTask = null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled upload skips onPostExecute, so the form is made ready for another submit
			// here.
			btnSubmit.setEnabled(true);
			currTask = null;
		}
	}
	
	private void showProgressDialog(String msg){
		// The dialog is built once and then reused, so its message stays the one passed on the
		// first call.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// A cancellable dialog lets the user back out, and the listener below turns that into
			// cancel(true) on the upload.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(msg);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(currTask != null)
						currTask.cancel(true);
				}
			});
		}
		progressDialog.show();
	}

	private void dismissProgressDialog(){
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
