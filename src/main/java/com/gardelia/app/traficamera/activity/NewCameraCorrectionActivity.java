/*
 * Lets the user send a free-text note about a named camera and uploads it in the background. The
 * launching Intent supplies the camera name, the initial note, a flag to start with an empty note,
 * and a type that switches the hint text. Submit rejects a note that is empty after trimming and
 * builds a CameraCorrection from the name, the note and the stored nickname and device id. On a
 * positive service result the activity shows thanks and finishes; otherwise it shows a failure
 * toast and enables the button again.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.CameraCorrection;
import com.gardelia.app.tramera.rpc.CameraCorrectionService;

import tdz.android.ToastUtil;

public class NewCameraCorrectionActivity extends Activity implements
		View.OnClickListener {
	private EditText noteEdit;
	private TextView titleText;
	private TextView txtTip;
	private Button clearButton;
	private Button submitButton;
	private String TAG = NewCameraCorrectionActivity.class.getSimpleName();
	private CameraNoteUploadTask currTask;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_correction);
		titleText = (TextView) findViewById(R.id.cam_corr_title);
		noteEdit = (EditText) findViewById(R.id.cam_corr_note);
		txtTip=(TextView)findViewById(R.id.txtTip);
		submitButton = (Button) findViewById(R.id.cam_corr_submit);
		submitButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.cam_corr_clear);
		clearButton.setOnClickListener(this);
		// The title text is later read back as the camera name of the record, so it must hold a
		// String.
		titleText.setText(getIntent().getStringExtra("camName"));

		// When "clear" is true, any "note" extra is ignored and the field starts empty.
		boolean clearFlag = getIntent().getBooleanExtra("clear", false);
		String type=getIntent().getStringExtra("type");
		// Only the value "raiders" changes the hint; any other type, or none, keeps the layout's
		// default text.
		if(type!=null&&type.equals("raiders")){
			txtTip.setText("请说明如何绕过此摄像头");
		}
		if (clearFlag) {
			noteEdit.setText("");
		} else {
			noteEdit.setText(getIntent().getStringExtra("note"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cam_corr_clear:
			// Clears the field in place, without reading any Intent extras.
			this.noteEdit.getText().clear();
			break;
		case R.id.cam_corr_submit:
			try {
				CameraCorrection newRecord = new CameraCorrection();
				String note = this.noteEdit.getText().toString();
				if (note != null)
					note = note.trim();

				if (note == null || note.length() == 0) {
					ToastUtil.show(this, "您总得说点儿什么吧？！");
					return;
				}

				newRecord.setCameraName((String) this.titleText.getText());
				newRecord.setNote(noteEdit.getText().toString());
				newRecord.setNickname(ConfigReader.getNickname());
				newRecord.setDeviceId(ConfigReader.getDeviceId());

				currTask = new CameraNoteUploadTask();
				currTask.execute(newRecord);
			} catch (Exception e) {
				// Failures here are only logged and show no message; String.valueOf keeps a null
				// message from breaking the log call.
				Log.e(TAG, String.valueOf(e.getMessage()));

			}
			break;
		}
	}

	private class CameraNoteUploadTask extends
			AsyncTask<CameraCorrection, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在提交，请稍侯...");
			submitButton.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(CameraCorrection... params) {
			try {
				// The service's return value is passed straight through; only values above 0 count
				// as success in onPostExecute.
				return CameraCorrectionService.add(params[0]);
			} catch (Exception e) {
				Log.e(TAG,
						"Failed to upload camera correction:" + e.getMessage());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();

			if (result > 0) {
				Toast.makeText(NewCameraCorrectionActivity.this,
						"您已成功提交信息，我代表其他外地牌车主感谢您！", Toast.LENGTH_LONG)
						.show();
				// Finishes without setResult, so the caller gets no data back.
				finish();
			} else {
				Toast.makeText(NewCameraCorrectionActivity.this,
						":) 提交失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
			submitButton.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			// A cancelled upload skips onPostExecute, so submitting is enabled again here.
			submitButton.setEnabled(true);
		}
	}
	private void showProgressDialog(String msg){
		// Built once and reused, so the cancel listener always refers to the current value of
		// currTask.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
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
