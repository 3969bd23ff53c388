/*
 * Home screen fragment. onCreateView inflates the layout, finds the text views, fills in today's
 * Gregorian and lunar date, and shows either a greeting or a prompt to set a nickname.
 * startLoadData then fills four panels. The saved violation summary is read at once from shared
 * preferences. Three AsyncTasks fetch the latest cameras, this device's promotions and its record
 * count off the main thread, and each writes its view only if the fragment is still added. Tapping
 * the nickname prompt opens settings, and tapping the violation panel asks MainActivity to switch
 * to the violation page. onCreate and onDetach report page start and end to the analytics agent
 * under PAGE_NAME.
 */
package com.gardelia.app.traficamera;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelia.app.cheshouye.car.Car;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;
import com.gardelia.app.traficamera.activity.SettingsActivity;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.data.RecordRankItemEx;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.tramera.rpc.CameraService;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.util.LunarCalendar;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;
import java.util.List;

import tdz.android.cheshouye.CarViolenceService;

public class HomepageFragment extends Fragment implements
        View.OnClickListener {

    private static final String PAGE_NAME = "Homepage";
    private static final String TAG = HomepageFragment.class.getSimpleName();
    private View rootView;
    private TextView calendarMonth;
    private TextView calendarDay;
    private TextView calendarFestival;
    private TextView lunar;
    private TextView nickname;
    private TextView violation;
    private TextView violationShare;
    private TextView promotion;
    private TextView newCameras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(getActivity(), PAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_homepage, container, false);

        calendarMonth = (TextView) rootView.findViewById(R.id.calendar);
        calendarDay = (TextView) rootView.findViewById(R.id.calendar_day);
        calendarFestival = (TextView) rootView.findViewById(R.id.festival);
        lunar = (TextView) rootView.findViewById(R.id.lunar);
        nickname = (TextView) rootView.findViewById(R.id.nickname);
        violation = (TextView) rootView.findViewById(R.id.violation);
        violationShare = (TextView) rootView.findViewById(R.id.violationShare);
        promotion = (TextView) rootView.findViewById(R.id.promotion);
        newCameras = (TextView) rootView.findViewById(R.id.newCameras);

        initCalendar();

        // A nickname that starts with the default one counts as not set. Only then is a click
        // listener attached, so onClick's nickname case can fire only in this state.
        if (ConfigReader.getNickname().startsWith(
                ConfigReader.DEFAULT_NICKNAME)) {
            nickname.setText(getString(R.string.not_set_nickname));
            nickname.setOnClickListener(this);
        } else {
            // The resource text escapes its placeholder's percent sign as "%%". Unescaping first
            // turns text such as "Hi %%s" into "Hi %s" before format inserts the nickname. The
            // same step is repeated for every formatted resource in this class.
            String strFmt = getString(R.string.greeting).replace("%%", "%");
            nickname.setText(String.format(strFmt, ConfigReader.getNickname()));
        }

        // Loading starts only after every view field has been found, because each loader writes
        // into one of them.
        startLoadData();

        return rootView;
    }

    /**
     * loadLocalViolations finishes before this method returns. The other three loaders run in the
     * background, complete in any order, and each touches only its own view.
     */
    private void startLoadData() {
        // 加载本地违章数据
        loadLocalViolations();
        // 加载最近违章摄像头
        loadLatestCameras();
        // 加载优惠信息
        loadPromotions();
        // 加载记录总数
        loadRecordCount();
    }

    /**
     * Writes this device's count in the record rank into violationShare, or nothing when the rank
     * can't be loaded. A device with no record is not in the rank and counts 0.
     */
    private void loadRecordCount() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                List<RecordRankItemEx> rank = CaptureRecordsService.getRecordRank();
                if (rank == null)
                    return null;
                for (RecordRankItemEx item : rank) {
                    // The first rank entry whose device id equals this device's id supplies the
                    // count.
                    if (ConfigReader.getDeviceId().equals(item.getDeviceId()))
                        return item.getCount();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer count) {
                // getString and the view need an attached fragment. A result that arrives after
                // the user has left the page is therefore dropped. A null count, meaning no rank,
                // also leaves the text unchanged.
                if (count != null && isAdded()) {
                    violationShare.setText(String.format(
                            getString(R.string.rec_count).replace("%%", "%"), count));
                }
            }
        }.execute();
    }

    /**
     * Writes how many promotions this device has, or that it has none, into promotion.
     */
    private void loadPromotions() {
        new AsyncTask<Void, Void, List<EntryPromotionFull>>() {
            @Override
            protected List<EntryPromotionFull> doInBackground(Void... params) {
                return EntryPromotionServices.getMyPromotions();
            }

            @Override
            protected void onPostExecute(List<EntryPromotionFull> promotions) {
                // A null list leaves the text unchanged. An empty list shows the no-promotion
                // message.
                if (promotions == null || !isAdded())
                    return;
                if (promotions.isEmpty()) {
                    promotion.setText(getString(R.string.no_promotion));
                } else {
                    // The number shown is the list size. For example, three promotions format the
                    // placeholder as 3.
                    promotion.setText(String.format(getString(R.string.msg_promotion)
                            .replace("%%", "%"), promotions.size()));
                }
            }
        }.execute();
    }

    /**
     * Writes the names of the latest cameras into newCameras.
     */
    private void loadLatestCameras() {
        new AsyncTask<Void, Void, List<TrafficCamera>>() {
            @Override
            protected List<TrafficCamera> doInBackground(Void... params) {
                return CameraService.getLatestCameras(getActivity());
            }

            @Override
            protected void onPostExecute(List<TrafficCamera> cameras) {
                if (cameras == null || !isAdded())
                    return;
                // Names are joined after a fixed label, with a separator before every name except
                // the first. For cameras A, B and C this gives label + "A、B、C". An empty list
                // shows only the label.
                StringBuilder names = new StringBuilder("最新摄像头：");
                for (int i = 0; i < cameras.size(); i++) {
                    names.append(i == 0 ? "" : "、").append(cameras.get(i).getName());
                }
                newCameras.setText(names);
            }
        }.execute();
    }

    /**
     * Reads the stored car as JSON under "car" and the stored raw query response under "result"
     * from a private preferences file. It builds a message with the plate and violation count,
     * then colours the plate blue and the count red.
     */
    private void loadLocalViolations() {
        SharedPreferences preferes = getActivity().getSharedPreferences(
                "prefererd_car", Context.MODE_PRIVATE);

        SpannableStringBuilder style;
        String json = preferes.getString("car", null);

        if (json != null) {
            try {
                Car car = JsonService.readValueFrom(json, Car.class);

                String response = preferes.getString("result", null);
                CarViolenceQueryResultBasic result = CarViolenceService
                        .parseResult(response);
                String message = String.format(
                        getString(R.string.msg_violation).replace("%%", "%"),
                        car.getHphm(), result.getCount());

                String carNum = car.getHphm();
                String violationCount = Integer.toString(result.getCount());
                // If the plate is not in the message, indexOf gives -1, setSpan throws, and the
                // catch below logs it and shows the no-car prompt instead.
                int carNumFrom = message.indexOf(carNum);
                // The count is looked up in its bracketed form, and 1 is added to skip the "[".
                // For example, if "[2]" starts at index 10, the red span covers index 11 up to 12,
                // which is just "2". If no bracketed count is present, the start becomes 0.
                int violationCountFrom = message.indexOf("[" + violationCount + "]") + 1;
                style = new SpannableStringBuilder(message);

                style.setSpan(new ForegroundColorSpan(Color.BLUE), carNumFrom,
                        carNumFrom + carNum.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                style.setSpan(new ForegroundColorSpan(Color.RED),
                        violationCountFrom, violationCountFrom
                                + violationCount.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                violation.setText(style);

            } catch (Exception e) {
                // Any failure while parsing the stored JSON or response, or while formatting and
                // styling, falls back to the same no-car text as having no stored car.
                Log.e(TAG, String.valueOf(e.getMessage()));
                violation.setText(getString(R.string.no_car));
            }
        } else {
            violation.setText(getString(R.string.no_car));
        }
        // The listener is attached in all three outcomes, so tapping the panel always leads to the
        // violation page.
        violation.setOnClickListener(this);
    }

    private void initCalendar() {
        Calendar cal = Calendar.getInstance();
        LunarCalendar lcal = new LunarCalendar(cal.getTime());
        // Calendar.MONTH counts from 0, hence the +1. For example, month index 2 is shown as "03".
        // Day and month are zero-padded to two digits.
        calendarMonth.setText(String.format("%d-%02d-", cal.get(Calendar.YEAR),
                (cal.get(Calendar.MONTH) + 1)));
        calendarDay.setText(String.format("%02d", cal.get(Calendar.DATE)));
        calendarFestival.setText(lcal.getSolarFestivalName());
        lunar.setText(String.format("%s %s %s %s", lcal.getLunarDateString(),
                lcal.getDayOfWeekName(), lcal.getTermString(),
                lcal.getLunarFestivalName()));
    }

    @Override
    public void onClick(View v) {
        // The nickname case is reachable only when the nickname is unset, since the listener is
        // attached only then. The violation case assumes the host activity is MainActivity.
        switch (v.getId()) {
        case R.id.nickname:
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            getActivity().startActivity(intent);
            break;
        case R.id.violation:
            ((MainActivity) getActivity()).onNavigationDrawerItemSelected(MainActivity.FRAGMENT_CAR_VIOLATION);
            break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the page start reported in onCreate.
        TCAgent.onPageEnd(getActivity(), PAGE_NAME);
    }

}
