/*
 * Shows the current user's promotions in a list. Creating the view starts a PromotionLoadingTask.
 * The task shows a cancellable spinner and fetches the promotions off the main thread into the
 * shared myPromotions field. Back on the main thread it turns them into one map per row for a
 * SimpleAdapter, or shows a toast when nothing came back. currTask holds the running load so that
 * the dialog's cancel listener and onDestroy can stop it. The menu's new-promotion button opens
 * OfficeMapFragment with an action argument.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.rpc.EntryPromotionServices;
import com.gardelia.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.spot.SpotManager;

@SuppressLint("ValidFragment")public class MyPromotionsFragment extends Fragment implements
        MenuListener, OnClickListener {

    /**
     * Log tag for fetch failures in the background task.
     */
    private final static String TAG = MyPromotionsFragment.class.getSimpleName();

    private static final String FUNCTION_TAG       = "MyPromotions";

    private View                rootView;
    private ListView            myPromotionListView;
    /**
     * Set by startLoadData and cleared after onPostExecute succeeds; the dialog's cancel listener
     * and onDestroy read it to cancel the running load.
     */
    private PromotionLoadingTask currTask;
    /**
     * Null until the first load, then built once and reused for later loads.
     */
    private ProgressDialog      loadProgress;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute, which AsyncTask runs only after the background step has returned.
     */
    private List<EntryPromotionFull> myPromotions;

    /**
     * Sent under KEY_ACTION in the arguments for OfficeMapFragment when the new-promotion button
     * is pressed.
     */
    public static final String  ACTION_NEW_PROMOTION = "new_promotion";
    static final String         KEY_ACTION           = "action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_my, container, false);
        myPromotionListView = (ListView) rootView
                .findViewById(R.id.my_promotion_list);

        // Each time the view is created the list is fetched again.
        startLoadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A load still running is cancelled and its dialog closed with the fragment.
        if (currTask != null)
            currTask.cancel(true);
        dismissLoadProgress();
        // Unregisters SpotManager's screen receiver together with the fragment.
        SpotManager.getInstance(getActivity()).unregisterSceenReceiver();
        super.onDestroy();
    }

    /**
     * An AsyncTask instance can be executed only once, so every load needs a new task.
     */
    private void startLoadData() {
        currTask = new PromotionLoadingTask();
        currTask.execute();
    }

    /**
     * Builds one map per promotion, keyed by the names that the from-array in onPostExecute binds
     * to row views; for two promotions the result holds two maps of five entries each. The
     * departure time is turned into text by Utils.getTimeString.
     */
    private static List<Map<String, Object>> getDataForListView(
            List<EntryPromotionFull> promotions) {

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < promotions.size(); i++) {
            EntryPromotionFull p = promotions.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("nickname", p.getNickname());
            map.put("startTime", Utils.getTimeString(p.getDepartureTime()));
            map.put("mobile", p.getMobile());
            map.put("memo", p.getMemo());
            map.put("officeName", p.getOffice().getName());
            result.add(map);
        }
        return result;
    }

    private class PromotionLoadingTask extends
            AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            showLoadProgress();
        }

        /**
         * Returns the number of promotions fetched, or 0 when the fetch throws. An empty list also
         * yields 0, so onPostExecute treats it like a failure and shows the toast.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int result;

            try {
                myPromotions = EntryPromotionServices.getMyPromotions();
                result = myPromotions.size();
            } catch (Exception e) {
                result = 0;
                Log.e(TAG, "Failed to load promotions:" + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try {

                // Only a non-zero count builds the adapter. The five keys and five view ids pair
                // up by position, so nickname goes to the promoter view and officeName goes to the
                // address view.
                if (result != 0) {
                    List<Map<String, Object>> proViewData = MyPromotionsFragment.getDataForListView(myPromotions);
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                            proViewData, R.layout.activity_entry_promotion_item,
                            new String[] { "nickname", "startTime",
                                    "mobile", "memo", "officeName" },
                            new int[] { R.id.entry_promotion_promoter,
                                    R.id.entry_promotion_start_time,
                                    R.id.entry_promotion_telephone,
                                    R.id.entry_promotion_note,
                                    R.id.entry_promotion_address });

                    myPromotionListView.setAdapter(adapter);
                } else {
                    Toast.makeText(getActivity(),
                            ":) 加载数据失败，请稍后重试。", Toast.LENGTH_LONG)
                            .show();
                }

                dismissLoadProgress();
                // Cleared so that the cancel listener and onDestroy no longer cancel a finished
                // task.
                currTask = null;
            } catch(Exception e) {
                // A row that can't be built, e.g. a promotion without an office, fails the load
                // with the same toast.
                dismissLoadProgress();
                Toast.makeText(getActivity(),
                        ":) 加载数据失败，请稍后重试。", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void showLoadProgress() {

        // Built only on the first call; later loads just show the same dialog again.
        if (loadProgress == null) {

            loadProgress = new ProgressDialog(getActivity());
            loadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadProgress.setIndeterminate(false);
            loadProgress.setCancelable(true);
            loadProgress.setMessage("正在加载记录，请稍候...");
            // Cancelling the dialog, for example with back, calls cancel(true) on the running
            // task, and AsyncTask then skips onPostExecute, so neither the list nor the toast
            // appears.
            loadProgress
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (currTask != null)
                                currTask.cancel(true);
                        }
                    });
        }
        loadProgress.show();
    }

    private void dismissLoadProgress() {

        // The check lets onDestroy and onPostExecute call this whether or not a dialog was ever
        // made.
        if (loadProgress != null) {
            loadProgress.dismiss();
        }
    }

    /**
     * Declared by MenuListener; Fragment's own onCreateOptionsMenu takes the Menu first and
     * returns nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_promotion, menu);

        return true;
    }

    /**
     * Returns this fragment as the click listener that MenuListener asks for, so clicks passed
     * through it land in onClick below.
     */
    @Override
    public OnClickListener getOnClickListener() {

        return this;
    }

    @Override
    public void onClick(View v) {

        // Only the new_promotion id is handled; other ids do nothing. The cast requires the host
        // activity to be MainActivity, which is then asked to open OfficeMapFragment with the
        // action argument.
        switch (v.getId()) {

        case R.id.new_promotion:

            Bundle args = new Bundle();
            args.putString(KEY_ACTION, ACTION_NEW_PROMOTION);

            ((MainActivity) getActivity()).startFragmet(OfficeMapFragment.class,
                    args);

            break;
        }
    }
}
