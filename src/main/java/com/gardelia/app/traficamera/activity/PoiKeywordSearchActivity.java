/*
 * onCreate keeps the caller's control id and old text. The search button starts an asynchronous
 * PoiSearch, and onPoiSearched replaces both pois and the list rows. A tap reads pois at the same
 * position, which holds because the rows are built from that list in the same order. The result
 * intent always carries the control id.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardelia.app.traficamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places by a keyword in their name. Picking one returns RESULT_OK with the caller's
 * control id, the place's position and its name as the address; going back returns
 * RESULT_CANCELED with the control id and the caller's old text, since the caller reads both
 * either way.
 */
public class PoiKeywordSearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {

	private EditText keyWord;
	private ListView listView;
	/**
	 * Starts empty, so a tap is impossible before the first search shows any rows.
	 */
	private List<PoiItem> pois = new ArrayList<PoiItem>();
	private int controlId;
	private String oldValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poikeywordsearch_activity);

		keyWord = (EditText) findViewById(R.id.keyWord);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// Falls back to -1 when the caller sent no id. That -1 is still returned in both results.
		controlId = getIntent().getIntExtra(CameraMapFragment.KEY_CONTROL_ID, -1);
		oldValue = getIntent().getStringExtra(CameraMapFragment.KEY_OLD_VALUE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			// The query is built from the trimmed keyword alone.
			PoiSearch search = new PoiSearch(this,
					new PoiSearch.Query(keyWord.getText().toString().trim()));
			search.setOnPoiSearchListener(this);
			search.searchPOIAsyn();
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any nonzero rCode or null result is treated as no places found. For example, rCode 27
		// gives an empty list and the toast.
		pois = (rCode == 0 && result != null) ? result.getPois() : new ArrayList<PoiItem>();
		List<String> rows = new ArrayList<String>();
		for (PoiItem poi : pois) {
			// Each row has two lines: the place title, then its snippet.
			rows.add(poi.getTitle() + "\n" + poi.getSnippet());
		}
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		if (pois.isEmpty()) {
			Toast.makeText(this, "没有找到相关地点", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoiItem poi = pois.get(position);
		Intent data = new Intent();
		data.putExtra(CameraMapFragment.KEY_CONTROL_ID, controlId);
		data.putExtra(CameraMapFragment.KEY_LATITUDE, poi.getLatLonPoint().getLatitude());
		data.putExtra(CameraMapFragment.KEY_LONGTITUDE, poi.getLatLonPoint().getLongitude());
		// The title is what the caller receives as the address.
		data.putExtra(CameraMapFragment.KEY_ADDRESS, poi.getTitle());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(CameraMapFragment.KEY_CONTROL_ID, controlId);
		data.putExtra(CameraMapFragment.KEY_OLD_VALUE, oldValue);
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not get it.
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
}
