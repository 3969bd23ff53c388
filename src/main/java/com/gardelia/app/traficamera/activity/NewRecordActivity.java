/*
 * Collects a camera capture record (camera name, date and time, direction, type code and note) and
 * uploads it in the background. The picker dialogs edit a single Calendar that becomes the
 * record's date. Submit validates the form, builds a new CameraCaptureRecord and starts a new
 * RecordUploadTask. Success closes the screen, and failure enables the submit button again for
 * another try.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.gardelia.util.Utils;

import java.sql.Timestamp;
import java.util.Calendar;

public class NewRecordActivity extends Activity implements View.OnClickListener {

  private static final String TAG = NewRecordActivity.class.getSimpleName();
  private Button dateEdit = null;
  private Button timeEdit = null;
  private Button submitButton = null;
  /**
   * Holds the capture time shown on the date and time buttons; it starts at the current moment.
   */
  private Calendar cal = null;
  private RadioButton dirS2N, dirN2S, dirE2W, dirW2E;
  private RadioButton typeJjz, typeRushour, typeTailno;
  private EditText noteEdit;
  private EditText nameEdit;
  private RecordUploadTask uploadTask;
  private ProgressDialog loadProgress;


  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_cap_record);
    cal = Calendar.getInstance();
    dateEdit = (Button) findViewById(R.id.addrec_cap_date);
    dateEdit.setText(Utils.getDateString(cal));
    timeEdit = (Button) findViewById(R.id.addrec_cap_time);
    timeEdit.setText(Utils.getTimeString(cal));
    submitButton = (Button) findViewById(R.id.addrec_save);
    dirS2N = (RadioButton) findViewById(R.id.addrec_dir_s2n);
    dirN2S = (RadioButton) findViewById(R.id.addrec_dir_n2s);
    dirE2W = (RadioButton) findViewById(R.id.addrec_dir_e2w);
    dirW2E = (RadioButton) findViewById(R.id.addrec_dir_w2e);
    typeJjz = (RadioButton) findViewById(R.id.addrec_radio_jjz);
    typeRushour = (RadioButton) findViewById(R.id.addrec_radio_rushour);
    typeTailno = (RadioButton) findViewById(R.id.addrec_radio_tailno);
    noteEdit = (EditText) findViewById(R.id.addrec_note);

    String camName = getIntent().getStringExtra("camName");
    nameEdit = (EditText) findViewById(R.id.addrec_camera_name);
    // When the caller supplies a camera name, the field is filled and locked, so only the other
    // fields can be edited.
    if (camName != null) {
      nameEdit.setText(camName);
      nameEdit.setEnabled(false);
    }
    dateEdit.setOnClickListener(this);
    timeEdit.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    // Only a placeholder: onClick replaces it with a new task before each execute.
    uploadTask = new RecordUploadTask();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.addrec_cap_date:
        DatePickerDialog datePicker =
            new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {

              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields change, so any time of day already picked is kept.
                cal.set(year, monthOfYear, dayOfMonth);
                dateEdit.setText(Utils.getDateString(cal));
              }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
        break;
      case R.id.addrec_cap_time:
        TimePickerDialog timeDlg =
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

              public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                timeEdit.setText(Utils.getTimeString(cal));
              }
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        timeDlg.show();
        break;
      case R.id.addrec_save:
        try {
          CameraCaptureRecord record = new CameraCaptureRecord();
          String name = nameEdit.getText().toString();
          // Names shorter than two characters are rejected. For example, "A" shows a toast, and
          // the break leaves the switch before any upload starts.
          if (name == null || name.length() < 2) {
            Toast.makeText(this, "请输入摄像头名称（位置）", Toast.LENGTH_LONG).show();
            break;

          } else {
            record.setCameraName(name);
          }
          record.setDate(new Timestamp(cal.getTimeInMillis()));
          // Defaults to true when the caller passes no isNew extra.
          boolean isNew = getIntent().getBooleanExtra("isNew", true);
          record.setIsNew(isNew);
          // The radio buttons are tested in this order and the first checked one sets the
          // direction; if none is checked, the user is prompted and nothing is sent.
          if (dirW2E.isChecked()) {
            record.setDirection("W->E");
          } else if (dirE2W.isChecked()) {
            record.setDirection("E->W");
          } else if (dirS2N.isChecked()) {
            record.setDirection("S->N");
          } else if (dirN2S.isChecked()) {
            record.setDirection("N->S");
          } else {
            Toast.makeText(this, "请选择行车方向", Toast.LENGTH_SHORT).show();
            break;
          }
          // The type is stored as a code, 0, 1 or 2, following the order of these three buttons;
          // with none checked the submit stops here.
          if (typeJjz.isChecked()) {
            record.setType(0);
          } else if (typeRushour.isChecked()) {
            record.setType(1);
          } else if (typeTailno.isChecked()) {
            record.setType(2);

          } else {
            Toast.makeText(this, "请选择违章类型", Toast.LENGTH_SHORT).show();
            break;
          }
          record.setNickname(ConfigReader.getNickname());
          record.setUsername(ConfigReader.getDeviceId());
          record.setNote(noteEdit.getText().toString());
          record.setIsNew(getIntent().getBooleanExtra("isNew", true));
          // an AsyncTask runs only once, so each submit needs a fresh one
          uploadTask = new RecordUploadTask();
          uploadTask.execute(record);
        } catch (Exception e) {
          if (e != null)
            Toast.makeText(this, "提交失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
          else
            Toast.makeText(this, "提交失败,请稍后重试", Toast.LENGTH_LONG).show();
          return;
        }


        break;
    }
  }

  private class RecordUploadTask extends AsyncTask<CameraCaptureRecord, Integer, Integer> {


    @Override
    protected void onPreExecute() {
      showRecProgress();
      submitButton.setEnabled(false);
    }

    protected Integer doInBackground(CameraCaptureRecord... entrys) {
      // Only the first record passed is sent, and its service result is handed unchanged to
      // onPostExecute.
      return CaptureRecordsService.addCameraCapRecord(entrys[0]);
    }

    protected void onPostExecute(Integer rc) {

      try {
        dismissRecProgress();
        // A positive service result counts as success, which closes the screen without setting an
        // activity result; otherwise the submit button is enabled again for a retry.
        if (rc > 0) {
          Toast.makeText(NewRecordActivity.this,
              "您已成功提交违章记录，感谢您的支持，我代表其他外地牌车主感谢您！", Toast.LENGTH_LONG).show();
          NewRecordActivity.this.finish();

        } else {
          Toast.makeText(NewRecordActivity.this, ":) 提交失败，请稍后重试", Toast.LENGTH_LONG).show();
          submitButton.setEnabled(true);
        }
      } catch (Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()));
      }
    }
  }


  private void showRecProgress() {
    if (loadProgress == null) {
      loadProgress = new ProgressDialog(this);
      loadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      loadProgress.setIndeterminate(false);
      // The user can cancel the dialog, but no cancel listener is set, so cancelling only hides it
      // while the upload keeps running and the button stays disabled.
      loadProgress.setCancelable(true);
      // The message is set once, when the dialog is first built, and later shows reuse it.
      loadProgress.setMessage("正在加载违章记录，请稍候...");
    }
    loadProgress.show();
  }

  private void dismissRecProgress() {
    if (loadProgress != null) {
      loadProgress.dismiss();
    }
  }
}
