/*
 * Lets the user create a promotion entry, or open one passed in the intent, then fill in phone,
 * note, departure time and office, and upload it. Creation always starts an office-list download.
 * Its result fills the spinner and enables the save button, and a failure closes the screen. On
 * submit, SaveDataToObject checks the form and copies it into the shared promotion object, then
 * PromotionUploadTask sends that same object in the background. Both tasks share one progress
 * dialog, and cancelling it stops whichever task is still running.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionSimple;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.util.Utils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import tdz.android.ToastUtil;

public class NewPromotionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  private static final String TAG = NewPromotionActivity.class.getSimpleName();
  public static final String KEY_LATITUDE = "latitude";
  public static final String KEY_LONGTITUDE = "longtitude";
  public static final String KEY_PROMOTION = "promotion";
  public static final String KEY_TITLE = "title";
  public static final String KEY_REFRESH_PROMOTIONS = "refreshPromotions";

  /**
   * The one object the form edits and uploads; SaveDataToObject writes into it before each upload
   * attempt.
   */
  private EntryPromotionSimple promotion;
  private TextView txtTitle;
  private TextView txtPromoter;
  private TextView txtPosition;
  private EditText editTelephone;
  private Button btnDate;
  private Button btnTime;
  private EditText editNote;
  private ImageButton btnSave;

  private Spinner spinnerSelectOffice;
  private Calendar cal;

  /**
   * Each task reference is non-null only while that task runs, since both are cleared when the
   * task finishes or is cancelled; the dialog's cancel listener relies on this to know what to
   * stop.
   */
  private PromotionUploadTask promotionTask;
  private OfficeDownloadTask officeDownloadTask;
  private List<EntryOffice> officeAll;
  /**
   * Office id chosen in the spinner; -1 stands for the placeholder entry or no choice, which
   * SaveDataToObject rejects.
   */
  private int officeId = -1;

  ProgressDialog progressDialog;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_promotion);
    txtTitle = (TextView) findViewById(R.id.title);
    txtPromoter = (TextView) findViewById(R.id.promoter);
    txtPosition = (TextView) findViewById(R.id.position);
    editTelephone = (EditText) findViewById(R.id.telephone);
    spinnerSelectOffice = (Spinner) findViewById(R.id.office);
    btnDate = (Button) findViewById(R.id.date);
    btnTime = (Button) findViewById(R.id.time);
    editNote = (EditText) findViewById(R.id.note);
    btnSave = (ImageButton) findViewById(R.id.submit);
    btnDate.setOnClickListener(this);
    btnTime.setOnClickListener(this);
    btnSave.setOnClickListener(this);

    String title = getIntent().getStringExtra(KEY_TITLE);
    txtPromoter.setText(ConfigReader.getNickname());
    // cal holds the departure time and starts at the current moment, in both modes.
    cal = Calendar.getInstance();
    // A missing title extra means a new entry: its position comes from the latitude and longitude
    // extras, each falling back to -1 when absent.
    if (title == null) {
      promotion = new EntryPromotionSimple();
      promotion.setLatitude(getIntent().getDoubleExtra(KEY_LATITUDE, -1));
      promotion.setLongtitude(getIntent().getDoubleExtra(KEY_LONGTITUDE, -1));
      btnDate.setText(Utils.getDateString(cal));
      btnTime.setText(Utils.getTimeString(cal));
      String posStr =
          String.format("(%f, %f)", promotion.getLatitude(), promotion.getLongtitude());
      txtPosition.setText(posStr);
    } else {
      // Edit mode requires a promotion passed as an extra; without one the activity fails during
      // creation.
      promotion = (EntryPromotionSimple) getIntent().getExtras().get(KEY_PROMOTION);
      if (promotion == null) {
        throw new NullPointerException("an EntryPromotionSimple object must be given for editing");
      }
      loadData();
    }

    // Runs in both modes, so the office list must load before saving becomes possible.
    officeDownloadTask = new OfficeDownloadTask();
    officeDownloadTask.execute();
  }

  protected void loadData() {
    txtTitle.setText(getString(R.string._edit));
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.date:
        DatePickerDialog datePicker =
            new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {

              // Only the date fields change, so the hour and minute already picked stay in cal.
              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(year, monthOfYear, dayOfMonth);
                btnDate.setText(Utils.getDateString(cal));
              }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
        break;
      case R.id.time:
        TimePickerDialog timeDlg =
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

              // Seconds and milliseconds are not reset, so they keep the values cal got at
              // creation; the trailing true opens the picker in 24-hour mode.
              public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                btnTime.setText(Utils.getTimeString(cal));
              }
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        timeDlg.show();
        break;
      case R.id.submit:
        try {
          SaveDataToObject();
        } catch (IllegalArgumentException e) {
          ToastUtil.show(this, e.getMessage());
          break;
        }
        promotionTask = new PromotionUploadTask();
        promotionTask.execute(promotion);
        break;
    }
  }

  /**
   * Checks run in a fixed order and stop at the first failure, but fields set before that point
   * stay on promotion. For example, with a valid phone and a departure of 08:00 today at 09:30
   * now, mobile and memo are already stored when the departure check throws.
   */
  private void SaveDataToObject() {
    if (Utils.isPhoneNumber(editTelephone.getText().toString()) == false)
      throw new IllegalArgumentException("手机号码输入有误");
    else {
      promotion.setMobile(editTelephone.getText().toString());
    }
    if (promotion.getMobile() == null || promotion.getMobile().equals("")) {
      throw new IllegalArgumentException("请输入您的手机号，要不怎么联系您？");
    }
    promotion.setMemo(editNote.getText().toString());
    // Compared with the time of submission, so a departure that was in the future when picked can
    // fail if the user waits.
    if (cal.before(Calendar.getInstance())) {
      throw new IllegalArgumentException("出发时间填错了吧？您都出发了还发起拼车？！");
    }
    promotion.setDepartureTime(new Timestamp(cal.getTimeInMillis()));
    if (officeId < 0) {
      throw new IllegalArgumentException("请选择办证处");
    }
    promotion.setOfficeId(officeId);
    promotion.setPromoter(ConfigReader.getDeviceId());
    promotion.setNickname(ConfigReader.getNickname());
  }

  public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
    // Index 0 is the placeholder added in OfficeDownloadTask, so positions shift by one: index 3
    // maps to officeAll.get(2).
    if (index < 1) {
      officeId = -1;
    } else {
      officeId = officeAll.get(index - 1).getId();
    }
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }

  private void showProgressDialog(String msg) {
    // The dialog is built once and reused by both tasks; only its message changes per call.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        public void onCancel(DialogInterface dialog) {
          if (promotionTask != null) promotionTask.cancel(true);
          if (officeDownloadTask != null) officeDownloadTask.cancel(true);
        }
      });
    }
    progressDialog.setMessage(msg);
    progressDialog.show();
  }

  private void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  private class PromotionUploadTask extends AsyncTask<EntryPromotionSimple, Integer, Integer> {

    @Override
    protected void onPreExecute() {
      showProgressDialog("正在上传数据，请稍候...");
      btnSave.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(EntryPromotionSimple... promotions) {
      // Uploads the activity's promotion field rather than the argument; onClick passes that same
      // object, so both refer to it.
      return EntryPromotionServices.addPromotion(promotion);
    }

    protected void onPostExecute(Integer result) {
      promotionTask = null;
      dismissProgressDialog();
      // A positive service result counts as success: the caller gets RESULT_OK with the refresh
      // flag set, and the screen closes.
      if (result > 0) {
        ToastUtil.show(NewPromotionActivity.this, "提交成功！");
        Intent resultData = new Intent();
        resultData.putExtra(KEY_REFRESH_PROMOTIONS, true);
        setResult(RESULT_OK, resultData);
        NewPromotionActivity.this.finish();
      } else {
        Toast.makeText(NewPromotionActivity.this, ":) 提交失败，请稍后重试", Toast.LENGTH_LONG).show();
        btnSave.setEnabled(true);
      }
    }

    @Override
    protected void onCancelled() {
      promotionTask = null;
      btnSave.setEnabled(true);
    }

  }

  private class OfficeDownloadTask extends AsyncTask<Void, Integer, Integer> {

    @Override
    protected void onPreExecute() {
      showProgressDialog("正在加载办入处信息，请稍候...");
      btnSave.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(Void... params) {
      try {
        officeAll = EntryPromotionServices.getOffices();
        // An empty list returns 0 just as an exception does, so onPostExecute treats both as a
        // load failure.
        return officeAll.size();
      } catch (Exception e) {
        Log.e(TAG, "Failed to load office list:" + e.getMessage());
        return 0;
      }
    }

    @Override
    protected void onCancelled() {
      // Cancelling the office download closes the screen, because no office could be chosen
      // without the list.
      officeDownloadTask = null;
      NewPromotionActivity.this.finish();
    }

    protected void onPostExecute(Integer result) {
      dismissProgressDialog();
      if (result != 0) {
        // fill spinner box
        String[] officeNames = new String[officeAll.size() + 1];
        officeNames[0] = "请选择办证处";
        for (int i = 0; i < officeAll.size(); i++) {
          officeNames[i + 1] = officeAll.get(i).getName();
        }
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(NewPromotionActivity.this,
                android.R.layout.simple_spinner_item, officeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSelectOffice.setAdapter(adapter);
        spinnerSelectOffice.setOnItemSelectedListener(NewPromotionActivity.this);
        spinnerSelectOffice.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
      } else {
        ToastUtil.show(NewPromotionActivity.this, "加载数据失败，请稍后重试");
        NewPromotionActivity.this.finish();
      }
      officeDownloadTask = null;
    }
  }
}
