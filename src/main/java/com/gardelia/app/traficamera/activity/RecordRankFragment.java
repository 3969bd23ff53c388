/*
 * Shows a ranking of users by record count. Creating the view restarts loader 0, whose background
 * task downloads the rank list while a spinner dialog is shown. When the load finishes, the list
 * becomes rows of nickname, count and rank label, bound through an adapter that colours the top
 * rows and the current device's row. A null result instead shows a hint and a toast and makes the
 * whole view tappable to retry. Page analytics are started and ended in paired lifecycle
 * callbacks.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.tramera.data.RecordRankItemEx;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordRankFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<RecordRankItemEx>> {

	protected static final String TAG = RecordRankFragment.class.getSimpleName();
	private static final String PAGE_NAME = "RecordRank";
	private ProgressDialog loadProgress;
	private ListView rankList;
	/**
	 * Last successfully loaded list; RecordListAdapter reads it by the same positions as the row
	 * maps built from it, so the two must stay in step.
	 */
	private List<RecordRankItemEx> rankListData;
	private View rootView; 
	private LinearLayout txtHeader;
	private TextView txtHint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		TCAgent.onPageStart(this.getActivity(),PAGE_NAME); 

		//设置渲染视图
		rootView = inflater.inflate(R.layout.activity_record_rank, container, false);

		rankList = (ListView)rootView.findViewById(R.id.rec_rank_listview_rank);

		txtHeader = (LinearLayout)rootView.findViewById(R.id.rank_header);
		txtHint = (TextView)rootView.findViewById(R.id.download_failed_hint_refresh);
		
		MyAdManager.loadAdBar(this.getActivity(), (LinearLayout)rootView.findViewById(R.id.adLayout));
		txtHeader.setVisibility(View.VISIBLE);
		
    	// restartLoader rather than initLoader, so every new view triggers a fresh download
    	// instead of reusing an earlier result; onCreateLoader shows the progress dialog.
    	getActivity().getLoaderManager().restartLoader(0, null, this);
		
		return rootView;
	}
	
	/**
	 * Uses dense ranking: the rank rises by one only when an item's count differs from the
	 * previous item's, so counts 10, 10, 7 become ranks 1, 1, 2. The current device's row gets the
	 * fixed self label instead of its nickname.
	 */
	private static List<Map<String, Object>> getDataForListView(List<RecordRankItemEx> rankDataList) {
	    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	   
	    int rank = 1;
	    for (int i=0; i<rankDataList.size(); i++){
	    	RecordRankItemEx rec = rankDataList.get(i);
	        Map<String, Object> map = new HashMap<String, Object>();
	        if (i > 0){
	        	if (rankDataList.get(i).getCount() != rankDataList.get(i-1).getCount()){
	        		rank++;
	        	}
	        }
	        map.put("rank", "第" + rank + "名"); 
	        map.put("rec_count", rec.getCount());
	        if (rec.getDeviceId() != null && rec.getDeviceId().equals(ConfigReader.getDeviceId())){
	        	map.put("nickname", "我"); 	        	
	        }else{
	        	map.put("nickname", rec.getNickname());  
	        }
	        result.add(map);
	    }
	    return result;
	}

    private void showRecProgress() {

        // The dialog is built once and reused on later loads; it is cancelable, so the user can
        // close it while the download goes on.
        if(loadProgress == null) {
            loadProgress = new ProgressDialog(getActivity());
            loadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadProgress.setIndeterminate(false);
            loadProgress.setCancelable(true);
            loadProgress.setMessage("正在加载违章记录，请稍候...");
        }
        loadProgress.show();
    }

    private void dismissRecProgress() {
        if(loadProgress != null) {
            loadProgress.dismiss();
        }
    }

	@Override
	public Loader<List<RecordRankItemEx>> onCreateLoader(int id, Bundle args) {
        showRecProgress();
		return new RankListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<RecordRankItemEx>> loader,
	        List<RecordRankItemEx> data) {
		try {
			
	        dismissRecProgress();
	        // null means the download failed, since loadInBackground returns null when the service
	        // call throws.
	        if (data != null){
	               	rankListData = data;

	            	List<Map<String, Object>> rankData = getDataForListView(rankListData); 
	            	SimpleAdapter adapter = new RecordListAdapter(this.getActivity(), rankData, 
	            		 R.layout.activity_record_rank_item, 
	            		 new String[] {"nickname", "rec_count", "rank"}, 
	            		 new int[] {R.id.nickname, R.id.rec_count, R.id.rank}); 
	        
	            	rankList.setAdapter(adapter);
	            	txtHint.setVisibility(View.INVISIBLE);
	            	txtHeader.setVisibility(View.VISIBLE);
	            	// Clearing the listener stops taps on a loaded view from restarting the
	            	// download.
	            	rootView.setOnClickListener(null);
	        }else{
		    	txtHint.setVisibility(View.VISIBLE);
		    	txtHeader.setVisibility(View.INVISIBLE);
		    	// onClick restarts the loader, so tapping anywhere on the view retries the
		    	// download.
		    	rootView.setOnClickListener(this);

				Toast.makeText(getActivity(), ":) 下载违章分享排行榜数据失败，请稍后重试。", Toast.LENGTH_LONG).show();
	        }
			

		} catch (Exception e) {
			if (e == null) {
				Log.e(TAG, "NULL Exception object");
			} else {
				Log.e(TAG,
				        e.getMessage() == null ? "error when loaded data"
				                : e.getMessage());
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<RecordRankItemEx>> loader) {
        // Keeps the spinner from outliving a discarded loader.
        dismissRecProgress();
	}

	private static class RankListLoader extends
	        AsyncTaskLoader<List<RecordRankItemEx>> {

		public RankListLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			// Nothing is cached, so each start of the loader forces a new download.
			forceLoad();
		}

		@Override
		public List<RecordRankItemEx> loadInBackground() {
			List<RecordRankItemEx> data = null;

	        // do the specific work of the loader. In this case: downloading some
	        // data
	        try {
	            // loader的主要任务，不阻塞UI的情况下下载或者读取数据
	        	data = CaptureRecordsService.getRecordRank();
	        } catch (Exception e) {
	            Log.e(TAG,"Failed to download ranklist:"+e.getMessage());
	        }

	        // return our result
	        return data;
		}
	}

	private class RecordListAdapter extends SimpleAdapter {

		public RecordListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v =  super.getView(position, convertView, parent);
			
			final TextView txtNickname = (TextView) v.findViewById(R.id.nickname);
			final TextView txtRank = (TextView) v.findViewById(R.id.rank);			
			final TextView txtCount = (TextView) v.findViewById(R.id.rec_count);
			
			// Colours by row position, not by rank label, so with ranks 1, 1, 2, 2 only the first
			// three rows turn blue.
			if (position < 3){
				txtNickname.setTextColor(Color.BLUE);
				txtRank.setTextColor(Color.BLUE);
				txtCount.setTextColor(Color.BLUE);
			}
			
			// Looks up the device id in rankListData at this position, which matches the row map
			// only because both come from the same list; the current device's nickname turns red,
			// overriding blue.
			if (rankListData.get(position).getDeviceId() != null && rankListData.get(position).getDeviceId().equals(ConfigReader.getDeviceId())){
				txtNickname.setTextColor(Color.RED);
			}
			
			return v;
		}
	}

	@Override
	public void onClick(View v) {
    	getLoaderManager().restartLoader(0, null, this);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		TCAgent.onPageEnd(this.getActivity(), PAGE_NAME);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(PAGE_NAME); 
	}
	
	@Override
	public void onPause() {
	    MobclickAgent.onPageEnd(PAGE_NAME);
	    super.onPause();
	}


}
