/*
 * Shows traffic cameras as markers on an AMap map, with a custom info window per camera and
 * optional spoken alerts about nearby cameras. Subclasses hand their map to setUpMap. When the map
 * finishes loading, a background task fills a process-wide camera cache from a bundled SQLite
 * database plus a remote service, and markers are then built once per map from that cache. Tapping
 * a marker records it in displayedMarker and builds a window whose capture count is fetched by a
 * second background task. broadcastCameras is throttled by distance and time and speaks the
 * cameras within 1500 meters.
 */
package com.gardelia.app.traficamera.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.TTSController;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.traficamera.util.MyDatabaseHelper;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.tramera.rpc.CameraService;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.youmi.android.spot.SpotManager;

import tdz.android.UiUtils;

public abstract class AMapFragment extends Fragment implements AMap.OnInfoWindowClickListener,AMap.OnMapLoadedListener,
AMap.InfoWindowAdapter,AMap.OnMapClickListener,AMap.OnMarkerClickListener{
	private static final String TAG=AMapFragment.class.getSimpleName();
	private static final String DB_SCRIPT_FILENAME = "cameras-0.7.SQL";
	/**
	 * Static cache shared by every instance, filled once by getCameras and never reset in this
	 * class; local rows come first, then remote ones.
	 */
	private static ArrayList<TrafficCamera> cameras=null;
	private AMap map=null;
	private final String CAM_DB_FILE="cameras.db3";
	private final String DB_PWD="<DB_PASSWORD>";
	/**
	 * Marker whose info window is open or was last tapped; cleared by hideInfoWindow and read by
	 * RecordCountUpdateTask.
	 */
	protected Marker displayedMarker=null;
	private ProgressDialog camProgress=null;
	/**
	 * null means markers have not yet been created for the current map.
	 */
	private ArrayList<Marker> cameraMarkers=null;
	/**
	 * Reused buffer that each prepareNearCameras call clears and refills.
	 */
	protected ArrayList<TrafficCamera> nearCams=new ArrayList<TrafficCamera>();
	/**
	 * Starting at (0,0) with time 0 lets the first broadcast pass both throttles unless the device
	 * is within 50 m of that point.
	 */
	private LatLng lastLoc=new LatLng(0,0);
	private long lastSpeekTime=0;
	private View displayedInforWindow;
	
	public AMapFragment() {
		
	}

	
	/**
	 * Loading does disk and network work, so CameraLoadingTask makes the first call in the
	 * background and later UI-thread calls find the cache filled.
	 */
	public synchronized ArrayList<TrafficCamera> getCameras(){
		if (cameras==null){
			cameras=loadLocalCameras();
			cameras.addAll(loadRemoteCameras());
		}
		return cameras;
	}
	
	/**
	 * Any Throwable, Errors included, yields an empty list, so the caller's addAll still works.
	 */
	private synchronized List<TrafficCamera> loadRemoteCameras(){
		List<TrafficCamera> cameras=null;
		try{
			cameras=CameraService.getCameras(getActivity());
		}catch(Throwable e){
			if( e!=null)
				Log.e(TAG, "Failed to load remote cameras:"+e.getMessage());
			else
				Log.e(TAG, "Failed to load remote cameras");
			cameras=new ArrayList<TrafficCamera>();
		}
		return cameras;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner stays up until onMapLoaded dismisses it, and it is only shown when camera
		// display is enabled.
		showCamProgress("正在加载地图，请稍候...");
	}
	
	protected void showCameras(){
		if(ConfigReader.isShowCameras()){
			// Each call starts a new task, but markers are still created only once per map because
			// getCameraMarkers caches them.
			new CameraLoadingTask().execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the count in a window that is still open after returning from a screen its
		// buttons opened.
		if(this.displayedMarker!=null && displayedInforWindow!=null)
			new RecordCountUpdateTask().execute();
	}

	@Override
	public void onDestroy() {
		SpotManager.getInstance(this.getActivity()).unregisterSceenReceiver();
		super.onDestroy();
	}


	protected void setUpMap(AMap amap) {
		if (amap==null)
			throw new NullPointerException();
		this.map=amap;
		// Markers placed on an earlier map are not on this one.
		this.cameraMarkers=null;
		amap.setOnMarkerClickListener(this);
		amap.setOnMapLoadedListener(this);
		amap.setOnInfoWindowClickListener(this);
		amap.setInfoWindowAdapter(this);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		this.displayedMarker=marker;
		// Returning false lets the map's default handling, such as showing the info window, go
		// ahead.
		return false;
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		hideInfoWindow();
	}

	@Override
	public void onMapLoaded() {
		showCameras();
		dismissCamProgress();
	}
	
    private void showCamProgress(String msg){
    	if(ConfigReader.isShowCameras()){
			// The dialog is created once and reused; only its message changes between map loading
			// and camera loading.
			if(this.camProgress==null){
				this.camProgress = new ProgressDialog( this.getActivity());
				camProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				camProgress.setIndeterminate(false);
				camProgress.setCancelable(true);
			}
			this.camProgress.setMessage(msg);
			this.camProgress.show();
    	}
	}
   
    private void dismissCamProgress(){
		if(this.camProgress!=null)
			this.camProgress.dismiss();
	}

	
	private class CameraLoadingTask extends AsyncTask<Void,Integer,Integer>{
		public CameraLoadingTask(){
			
		}
		
		@Override
		protected void onPreExecute() {
			showCamProgress("正在加载摄像信息，请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				getCameras();
			}catch(Exception ex){
				Log.e(TAG, "Failed to load cameras:" + ex.getMessage());
			}
			// The count covers the whole cache, so 0 means neither the local nor the remote load
			// produced any camera.
			return(cameras==null)? 0: cameras.size();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				// Runs on the UI thread after the cache is filled, so marker creation here only
				// reads the cache.
				addCameraMarkers(map, getResources());
				dismissCamProgress();
				if ( result!=null && result.intValue()>0){
					Toast.makeText(getActivity(), "成功加载" + result + "个摄像头", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "加载摄像头失败", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				Log.e(TAG, "Error while display cameras:" + e.getMessage());
			}
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Returns null because getInfoWindow supplies the whole window.
		return null;
	}
	
	@SuppressLint("InflateParams") 
	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is built for each request, and storing it lets RecordCountUpdateTask write
		// the count into the window currently shown.
		View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.info_window_camera,null);
        render(marker, infoWindow);
        displayedMarker=marker;
        this.displayedInforWindow=infoWindow;
        return infoWindow;
	}

	@SuppressLint("InflateParams")
	private void render(Marker marker, View view) {
		ImageView badge = ((ImageView) view.findViewById(R.id.badge));
	    badge.setImageResource(R.drawable.camera_24);
	    final String title = marker.getTitle();
	    // The task reads displayedMarker's title when it starts and writes into
	    // displayedInforWindow when it finishes. That field is set below, before the task's result
	    // is delivered on the UI thread.
	    new RecordCountUpdateTask().execute();  
	    TextView titleUi = ((TextView) view.findViewById(R.id.title));
	    if (title != null) {
	      titleUi.setText(title);
	    } else {
	      titleUi.setText("");
	    }
	    final String snippet = marker.getSnippet();
	    TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
	    if (snippet != null) {
	      snippetUi.setText(snippet);
	    } else {
	      snippetUi.setText("");
	    }
	    //new record button listener
	    ImageView btnAdd=(ImageView)view.findViewById(R.id.addrec_btn_add);
	    btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), NewRecordActivity.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// title is the marker title, which for types 1 and 2 carries the suffix added in
				// getCameraMarkers, so the receiving screen gets that full text.
				intent.putExtra("camName", title);
				intent.putExtra("isNew", false);
				startActivity(intent);

			}
		});
	    //more button listener
	    TextView btnMore=(TextView)view.findViewById(R.id.addrec_btn_more);
	    btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CamRecDetailActivity.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("camName", title);
				intent.putExtra("note", snippet);
				startActivity(intent);
			}
		});
	    //correction button listener
	    View.OnClickListener correctListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewCameraCorrectionActivity.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("camName", title);
				intent.putExtra("note", snippet);
				startActivity(intent);
			}
		};
		TextView btnCorrect=(TextView)view.findViewById(R.id.addrec_btn_correct);	    
		btnCorrect.setOnClickListener(correctListener);
	    
	}
	
    protected ArrayList<Marker>  getCameraMarkers(){
    	    // The first call after setUpMap adds a marker per camera to the map; later calls return
    	    // the same set.
    	    if(this.cameraMarkers!=null)
    	    	return this.cameraMarkers;
    	    this.cameraMarkers=new ArrayList<Marker>();
			try{
				ArrayList<TrafficCamera> cams= getCameras();
				if(cams.size()>0){
					for(int i=0;i<cams.size();i++){
						LatLng position=new LatLng(cams.get(i).getLatitude(), cams.get(i).getLongtitude());
						int icon;
						String title; 
						// Types 1 and 2 get their own icon and a title suffix; every other type
						// uses the plain camera icon and the bare name.
						switch(cams.get(i).getType()){
							case 1:
								icon=R.drawable.camera_roushour_24;
								title=cams.get(i).getName()+"(高峰限行)";
								break;
							case 2:
								icon=R.drawable.camera_tailno_24;
								title=cams.get(i).getName()+"(尾号限行)";
								break;
							default:
								icon=R.drawable.camera_24;
								title=cams.get(i).getName();
								
						}
						// The snippet turns literal backslash-r-backslash-n sequences stored in
						// notes into real line breaks. Anchor (0.5,1) puts the icon's bottom
						// center on the camera position.
						MarkerOptions mo=new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon)))
								.position(position)
								.title(title)
								.snippet(cams.get(i).getNote().replace("\\r\\n", "\r\n"))
								.draggable(false)
								.visible(true)
								.anchor(0.5f,1f);
						Marker m=map.addMarker(mo);
						this.cameraMarkers.add(m);
						// The attached camera lets showCameraMarkers restore the marker's position
						// later.
						m.setObject(cams.get(i));
					}
				Log.i(TAG,"Loaded " + cams.size() + " cameras");
				}
			}catch(Exception ex){
				// On a failure partway through, markers already added stay in the cached list, and
				// later calls return that list without retrying.
				Log.e(TAG,"Failed to add camera markers:"+ex.getMessage());
			}
			return cameraMarkers;
	}
	
	private void addCameraMarkers(AMap map,Resources res){
    	getCameraMarkers();
    }
	
	protected void showCameraMarkers(){
		ArrayList<Marker> markers=this.getCameraMarkers();
		boolean show=ConfigReader.isShowCameras();
		for (Marker m:markers){
			TrafficCamera cam=(TrafficCamera)m.getObject();
			LatLng position=new LatLng(cam.getLatitude(), cam.getLongtitude());
			// When display is off, positions are set to null, just as hideCameraMarkers does.
			position=(show)?position:null;
			m.setPosition(position);
		}
	}
	
	protected void hideCameraMarkers(){
		ArrayList<Marker> markers=getCameraMarkers();
		for (Marker marker:markers){
			marker.setPosition(null);
		}
	}
	
	private synchronized ArrayList<TrafficCamera> loadLocalCameras(){
			ArrayList<TrafficCamera> cams=new ArrayList<TrafficCamera>();
			try{
				
				// The directory from UiUtils is preferred, and the data_dir string resource is the
				// fallback.
				String dbdir=UiUtils.getFileData(this.getActivity());
				if(dbdir==null)
					dbdir=getString(R.string.data_dir);
				else
					dbdir=dbdir + "/";
				String dbpath=dbdir + "/" + CAM_DB_FILE;
				File dbfile=new File(dbpath);
				Date newDbDate;  
				String dateStr=getString(R.string.camera_db_date);
				try{
					String[] fields=dateStr.split("/");
					// The three "/"-separated fields go into the deprecated Date(int,int,int)
					// constructor, which counts years from 1900 and months from 0. Any parse
					// failure uses the fixed fallback below.
					newDbDate=new Date(Integer.parseInt(fields[0])-1900,Integer.parseInt(fields[1])-1,Integer.parseInt(fields[2]));
				}catch(Exception e){
					newDbDate=new Date(2018-1900, 12-1, 31);
					Log.e(TAG,String.valueOf(e.getMessage()));
				}
				// The asset database is copied when the file is missing or older than the
				// camera_db_date resource, so a bundled copy with a newer resource date replaces
				// the stored one.
				if(!dbfile.exists()){
					CopyDatabase(dbdir, CAM_DB_FILE);
				}else{
					if(newDbDate.getTime()>dbfile.lastModified())
						CopyDatabase(dbdir, CAM_DB_FILE);
				}
				SQLiteDatabase db =SQLiteDatabase.openDatabase(dbpath,null,SQLiteDatabase.OPEN_READONLY);
				try {
					Cursor cur=db.query("cameras", null, null, null, null, null, null);
					while (cur.moveToNext()){
						// Each row has its own try, so a row with a bad column is logged and
						// skipped while the rest still load.
						try{
							int id=cur.getInt(cur.getColumnIndex("id"));
							String name=cur.getString(cur.getColumnIndex("name"));
							double longtitude=cur.getDouble(cur.getColumnIndex("longtitude"));
							double latitude=cur.getDouble(cur.getColumnIndex("latitude"));
							String note=cur.getString(cur.getColumnIndex("note"));
							int trigger=cur.getInt(cur.getColumnIndex("ntrigger"));
							int type=cur.getInt(cur.getColumnIndex("type"));
							String dir=cur.getString(cur.getColumnIndex("direction"));
							String mode=cur.getString(cur.getColumnIndex("workmode"));
							TrafficCamera cam=new TrafficCamera(id,name,dir,longtitude,latitude,note);
							cam.setType(type);
							cams.add(cam);
						}catch(Exception ex){
							Log.e(TAG,"Failed to add a cam:"+ex.getMessage());
						}
					}
					
					cur.close();
					// The database is closed in the finally block on both paths. An open or query
					// failure returns whatever rows were read, and a failed copy reaches the outer
					// handler and returns an empty list.
					return cams;
				}catch(Exception ex){ 
					Log.e(TAG,"Failed to load cameras from database:"+ex.getMessage());
				}finally{
					db.close();
				}
			}catch(Exception oex){
				Log.e(TAG,String.valueOf(oex.getMessage()));
			}
			return cams;
	}
	
	/**
	 * The asset script goes through execSQL one line at a time, so each line must hold one
	 * complete statement.
	 */
	private void createDatabase(String dbpath) throws IOException{
		InputStream is=getActivity().getAssets().open(DB_SCRIPT_FILENAME);
		InputStreamReader ir=new InputStreamReader(is);
		BufferedReader br=new BufferedReader(ir);
		String line;
		MyDatabaseHelper dbHelper=new MyDatabaseHelper(this.getActivity(), dbpath, null, 3);
		SQLiteDatabase ndb=dbHelper.getWritableDatabase();
		while((line=br.readLine())!=null){
			ndb.execSQL(line);
		}
		ndb.close();
		is.close();
	}

	/**
	 * Overwrites dstDir/dstFilename with the asset database in 8 KB chunks; mkdir creates only the
	 * last directory level.
	 */
	public void CopyDatabase(String dstDir,String dstFilename) throws IOException{
		String databaseFilenames=dstDir+"/" + dstFilename;
		File dir=new File(dstDir);
		if (!dir.exists())
		 dir.mkdir();
		FileOutputStream os=null;
		try {
		 os=new FileOutputStream(databaseFilenames);
		} catch (FileNotFoundException e) {
		 e.printStackTrace();
		 // Rethrown so the caller's outer handler logs it and falls back to an empty camera list.
		 throw e;
		}
		    //读取assets下的SQLite文件
			InputStream is =this.getActivity().getAssets().open(CAM_DB_FILE);
			byte[] buffer =new byte[8192];
			int count =0;
			try {
				while ((count =is.read(buffer)) >0){
					os.write(buffer, 0, count);
					os.flush();
				}
			}catch (IOException e){
				Log.e(TAG, "Copy database failed:" +e.getMessage());
				// A partial copy is not left to be opened as the database.
				new File(databaseFilenames).delete();
			}
			try {
				is.close();
				os.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
	}

	

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map closes the open window and forgets the marker.
		hideInfoWindow();
	}

	private void hideInfoWindow(){
		if(this.displayedMarker!=null){
			this.displayedMarker.hideInfoWindow();
			displayedMarker=null;
		}
	}
	
	private class RecordCountUpdateTask extends AsyncTask<Void, Integer, Integer>{
		private String cameraName;
		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background call, and displayedMarker must be
			// non-null here.
			cameraName=displayedMarker.getTitle();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				return CaptureRecordsService.getCameraCapCount(cameraName);
			} catch (Exception ex) {
				Log.e(TAG, "Failed to load record count for camera " + cameraName + ":" + ex.getMessage());
				// A failed lookup shows 0 in the window.
				return 0;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				TextView countView = (TextView) displayedInforWindow.findViewById(R.id.addrec_count);
				countView.setText(Integer.toString(result));
			} catch (Exception e) {
				Log.e(TAG, "Error while display record count:" + e.getMessage());
			}
		}
	}

	protected void broadcastCameras(double latitude,double longtitude) {
		if(ConfigReader.isSpeakCameras()){
			LatLng currLoc=new LatLng(latitude,longtitude);
			long now=Calendar.getInstance().getTimeInMillis();
			//speak only if at least 50 meters from the last speak location and 30 seconds since the last speak
			if((AMapUtils.calculateLineDistance(currLoc, lastLoc)<50) || now-lastSpeekTime<30000)
				return;
			prepareNearCameras(latitude,longtitude);
			doBroadcastCams(nearCams);
			// Location and time are updated only after a broadcast, so the next distance is
			// measured from the last spot that was spoken.
			lastLoc=currLoc;
			lastSpeekTime=now;
		}
	}

	protected void prepareNearCameras(double latitude, double longtitude) {
		ArrayList<TrafficCamera> cameras=this.getCameras();
		double distance;
		TrafficCamera cam;
		nearCams.clear();
		for(int i=0;i<cameras.size();i++){
			cam=cameras.get(i);
			distance=AMapUtils.calculateLineDistance(new LatLng(latitude,longtitude), new LatLng(cam.getLatitude(),cam.getLongtitude()));
			// Straight-line distance in meters; the matches keep the cache order.
			if(distance<1500)
				nearCams.add(cam);
		}
	}
	
	protected void doBroadcastCams(ArrayList<TrafficCamera> foreCams){
		if(foreCams==null || foreCams.size()==0)
			return;
		StringBuilder sb=new StringBuilder();
		// With more than one camera the count is spoken and each entry is numbered, so three
		// cameras produce "摄像头1:", "摄像头2:" and "摄像头3:" prefixes.
		if(foreCams.size()>1)
			sb.append("在您两公里范围内有"+foreCams.size()+"个摄像头，抓拍外地车牌，位置在：");
		else
			sb.append("在您两公里范围内有摄像头，抓拍外地车牌，位置在：");
		for(int i=0;i<foreCams.size();i++){
			if(foreCams.size()>1)
				sb.append("摄像头" + (i+1) + ":");
			sb.append(foreCams.get(i).getName());
			sb.append(",");
			sb.append("方向:");
			// Direction is a comma list of codes such as "W->E,N->S". Each of the four known codes
			// becomes a spoken direction, and unknown codes add nothing.
			String[] dir=foreCams.get(i).getDirection().split(",");
			for(int j=0;j<dir.length;j++){
				if(dir[j].equals("W->E")){
					sb.append("西向东，");
				}else if(dir[j].equals("E->W")){
					sb.append("东向西,");
				}else if(dir[j].equals("S->N")){
					sb.append("南向北,");
				}else if(dir[j].equals("N->S")){
					sb.append("北向南,");
				}
			}
		}
		sb.append("请注意绕行。");
		// The whole message goes to the shared speech controller in a single call.
		TTSController.getInstance(AMapFragment.this.getActivity()).playText(sb.toString());
	}

}
