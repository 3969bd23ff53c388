/*
 * Lets the user look up traffic violations for a car. It loads a province-to-city configuration
 * and fills the province and city spinners from it. It then checks the plate, engine and frame
 * number inputs against the chosen city's rules and runs the query in the background before
 * opening the detail screen. The configuration is kept in a static list shared by all instances;
 * it is read from a private JSON file, or else fetched through the service and then written to
 * that file. Each successful query stores the car and its result in shared preferences, and
 * onResume reads them back to show a saved-car panel that re-runs the query when tapped. The
 * spinner handler sets the province and city indexes that buildCar later reads, so a query needs
 * the configuration loaded and both selections made first.
 */
package com.gardelia.app.traficamera.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelia.app.cheshouye.car.Car;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;
import com.gardelia.app.cheshouye.car.CityConfig;
import com.gardelia.app.cheshouye.car.ProvinceConfig;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.util.AllCapTransformatioMethod;
import com.gardelia.app.traficamera.util.JsonService;
import com.gardelia.app.traficamera.util.MyAdManager;
import com.gardelia.app.user.UserManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import tdz.android.ToastUtil;
import tdz.android.UiUtils;
import tdz.android.cheshouye.CarViolenceService;

/**
 * Show the car violence fragment
 */
public class CarViolenceFragment extends Fragment implements View.OnClickListener {
	private static final String TAG= CarViolenceFragment.class.getSimpleName();
	public static final String KEY_CAR_INFO = "car";
	public static final String KEY_VIOLATIONS = "result";
	
	/**
	 * Name of the shared-preferences file that holds the last queried car and its result, under
	 * the keys "car" and "result".
	 */
	public static final String KEY_CAR_INFO_PREFERENCE="prefererd_car";
	/**
	 * Short aliases used as intent extra keys, so the detail activity gets the car and result
	 * under the same key strings the preferences use.
	 */
	static final String K_CAR=KEY_CAR_INFO,K_RESULT=KEY_VIOLATIONS;
	
	private static final String FUNCTION_TAG="com.gardelia.app.traficamera.activity.CarViolenceActivity";//Should be the activity name
	/**
	 * Static, so a configuration loaded once is reused by later instances; getProvinceConfig
	 * returns it without touching the file when it is set.
	 */
	private static List<ProvinceConfig> provinceConfig=null;
	private static final String MSG_LOAD_DATA="正在初始化查询模块，请稍后...",MSG_QUERYING="正在查询，请稍后...";
	private static final String PAGE_NAME="Violence";
	
	private LinearLayout classnoEditor,enginoEditor,preferdCar;
	private View rootView;
	private EditText editCarCard,editEnginNo,editClassNo;
	private Spinner spinnerProvince,spinnerCity,spinnerCardHeading;
	private ImageButton btnQuery;
	private ProgressDialog progressDialog;
	private TextView txtCarCard,txtProvince,txtCity,txtTotalScore,txtTotalMoney;
	private QueryTask queryTask;
   private static final String CONFIG_FILE_NAME="car_violence_cfg.json";
   private static final int NOT_SELECTED=-1;   
// 设置默认选择 
 	private String defaultProvince="北京";
 	private String defaultCity="北京";
 	
 	/**
 	 * Indexes into provinceConfig and its city list, not spinner positions; both start as
 	 * NOT_SELECTED and buildCar refuses to run until they are set.
 	 */
 	private int provinceIndex=NOT_SELECTED,cityIndex=NOT_SELECTED;
 	/**
 	 * True until the first province selection has bound its cities, so the default province and
 	 * city are applied only once per fragment instance.
 	 */
 	private boolean initFlag=true;
    
    
    
   @Override

   public void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
   }
   
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
 	    rootView = inflater.inflate(R.layout.activity_car_violence, container,
 	            false);
 	    
 	    
 		TCAgent.onPageStart(getActivity(), PAGE_NAME);
 	    
 		spinnerProvince=(Spinner) rootView.findViewById(R.id.spinner_province);       
		spinnerCardHeading=(Spinner) rootView.findViewById(R.id.spinnerCardHeading);
		// Handlers are attached before the province list is bound, so the later binding and
		// setSelection calls trigger them.
		spinnerProvince.setOnItemSelectedListener(new SpinnerOnItemSelectedHandler(spinnerProvince));
		spinnerCity=(Spinner)rootView.findViewById(R.id.spinner_city);
		spinnerCity.setOnItemSelectedListener(new SpinnerOnItemSelectedHandler(spinnerCity));
		
		editCarCard=(EditText) rootView.findViewById(R.id.editCarCard);
		editEnginNo=(EditText) rootView.findViewById(R.id.editCarEnginNo);
		editClassNo=(EditText) rootView.findViewById(R.id.editCarClassno);		        
		classnoEditor=(LinearLayout) rootView.findViewById(R.id.classno_editor);
		enginoEditor=(LinearLayout) rootView.findViewById(R.id.engino_editor);
		
		// A transformation method changes only how text is displayed; getText still returns the
		// typed case, which is why buildCar uppercases the values itself.
		AllCapTransformatioMethod toUpperMethod=new AllCapTransformatioMethod();
		editEnginNo.setTransformationMethod(toUpperMethod);
		editCarCard.setTransformationMethod(toUpperMethod);
		editClassNo.setTransformationMethod(toUpperMethod);
		
		preferdCar=(LinearLayout) rootView.findViewById(R.id.preferdCar);
		preferdCar.setOnClickListener(this);
		
		txtCarCard=(TextView) rootView.findViewById(R.id.txtCarCard);
		txtProvince=(TextView) rootView.findViewById(R.id.txtProvince);
		txtCity=(TextView) rootView.findViewById(R.id.txtCity);
		txtTotalScore=(TextView) rootView.findViewById(R.id.txtTotalScore);
		txtTotalMoney=(TextView) rootView.findViewById(R.id.txtTotalMoney);
		
		
		
		btnQuery=(ImageButton) rootView.findViewById(R.id.btn_query);
		btnQuery.setOnClickListener(this);			
					
			//Bind Card heading
		UiUtils.bindData(getActivity(), spinnerCardHeading,ProvinceConfig.PROVINCE_SHORT_NAMES);
		// Started after btnQuery is assigned, since the task's onPreExecute disables it.
		new ProvinceConfigLoadTask().execute();		//Load the config, province->city...
		
		MyAdManager.Init(getActivity()); //初始化广告条管理类
		
		MyAdManager.loadAdBar(getActivity(), (LinearLayout) rootView.findViewById(R.id.adLayout));
		
		UserManager.trace(getActivity(), FUNCTION_TAG, 0, 0, null, null);
 		
 		return rootView;
 	}
 	
 	@Override
 	public void onResume() {
 		super.onResume(); // Always call the superclass method first
 		 //显示保存在已选车辆中的有效车辆信息
 		loadPreferedCar();
 		
 		MobclickAgent.onPageStart(PAGE_NAME);
 	}
 	
 	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME);
		super.onPause();
	}
   
   /**
    * Fills the shared configuration from the static cache, then the local file, then the network,
    * with the progress dialog shown and querying disabled until it ends.
    */
   private class ProvinceConfigLoadTask extends AsyncTask<Void, Integer, Boolean> {
       @Override
       protected void onPreExecute() {
       	showProgress(MSG_LOAD_DATA);       	
       	btnQuery.setEnabled(false);        	
       }

       @Override
       protected Boolean doInBackground(Void... params) {       	
           try {
           	provinceConfig=getProvinceConfig();
           	if(provinceConfig==null){
           		Log.d(TAG, "Load ProvinceConfig from internet");
           		// Only reached when neither the static cache nor the local file gave a list; a
           		// fetched list is saved so later starts read it from the file.
           		provinceConfig=CarViolenceService.getProvinceConfig();
           		if(provinceConfig!=null){
           			saveConfigToFile();
           		}
           	}
				// True is returned even if the fetch gave null; onPostExecute decides by
				// provinceConfig, not by this flag.
				return true;
			} catch (Exception e) {				
				if(e!=null)Log.e(TAG, "Failed to load province config:" + e.getMessage());
			}
			return false;			
       }

       @Override
       protected void onPostExecute(Boolean result) {
       	try {
       		if(provinceConfig==null){
       			ToastUtil.show(getActivity(), "初始化违章查询模块失败，请稍后重试");
       		}else{
       			UiUtils.bindData(getActivity(), spinnerProvince,provinceConfig);
       			// 设置默认选择
				
				if(initFlag) {
				// Spinner positions run one ahead of list indexes, with position 0 standing for no
				// choice, so a default at index 4 is selected as position 5. The selection fires
				// the province handler, which then picks the default city.
				for (int i = 0; i < provinceConfig.size(); i++) {
					if (provinceConfig.get(i).getProvince_name().equals(defaultProvince)) {
						spinnerProvince.setSelection(i+1);
						
					}
				}
				}
				
				
				// Querying stays disabled when no configuration could be loaded.
				btnQuery.setEnabled(true);
       		}
				dissmissProgressDialog();
			} catch (Exception e) {
				Log.e(TAG, "ProvinceConfigLoadTask.onPostExecute");
			}
       }
   }
   
   /**
    * Returns the static list if set, else tries to parse the private config file; a missing file
    * logs a warning, other failures log an error, and the result may then be null.
    */
   private List<ProvinceConfig> getProvinceConfig(){
   	if(provinceConfig!=null)return provinceConfig;
   	FileInputStream fis=null;
			try {
				fis = getActivity().openFileInput(CONFIG_FILE_NAME);				
				provinceConfig= JsonService.readValueFrom(fis, ProvinceConfigList.class);
				fis.close();				
			} catch (FileNotFoundException e) {
				Log.w(TAG,"local config not found");
			} catch (Exception e) {
				Log.e(TAG,String.valueOf(e.getMessage()));
			}finally{
				if(fis!=null) try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG,String.valueOf(e.getMessage()));
				}
			}
	  return provinceConfig;
   }
   
   protected void saveConfigToFile(){	   	
 	   // Serialises the shared list; nothing is written when that gives null, and any write error
 	   // is only logged.
 	   final String configJson=JsonService.toJson(provinceConfig);
 	   if(configJson!=null){
 			try {
				FileOutputStream fos = getActivity().openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
 	        OutputStreamWriter fw=new OutputStreamWriter(fos); 
 	        BufferedWriter bw=new BufferedWriter(fw);
 	        bw.write(configJson);
 	        bw.close();
 	        fw.close();
 	        fos.close(); 
			} catch (Exception e) {
				Log.e(TAG,String.valueOf(e.getMessage()));
			}     			
 	   }
    }
   
   /**
    * A concrete subclass lets the JSON reader learn the element type from its generic superclass,
    * which List.class alone cannot carry.
    */
   private static class ProvinceConfigList extends ArrayList<ProvinceConfig>{
		private static final long serialVersionUID = -5686202975839476892L;	    	
   }
   
   private class SpinnerOnItemSelectedHandler implements AdapterView.OnItemSelectedListener{
   	private Spinner spinner;
   	public SpinnerOnItemSelectedHandler(Spinner spinner){
   		this.spinner=spinner;
   	}
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch(spinner.getId()){				
				case R.id.spinner_province:					
					// Position 0 clears the city list and the province index, so buildCar rejects
					// the query.
					if(position==0){
						spinnerCity.setAdapter(null);
						provinceIndex=NOT_SELECTED;
					}else{
						// Rebinding happens only when the province index changes, so reselecting
						// the same province leaves the city adapter untouched.
						if(provinceIndex!=position-1){
							provinceIndex=position-1;
							ArrayList<CityConfig> cities=provinceConfig.get(provinceIndex).getCitys();
							UiUtils.bindData(getActivity(), spinnerCity,cities);				
							
							if(initFlag) {
							for (int i = 0; i < cities.size(); i++) {
								if (cities.get(i).getCity_name().equals(defaultCity)) {
									spinnerCity.setSelection(i+1);
								}
							}
								// Cleared only after a changed province has bound its cities, so
								// the defaults are not applied again on later province changes.
								initFlag=false;
							}				
						}
						
							
					}				
					break;
				case R.id.spinner_city:					
					// Position 0 and position 1 both map to the first city; position 3 maps to
					// index 2.
					cityIndex=position>0?position-1:0;
					CityConfig cityCfg=provinceConfig.get(provinceIndex).getCitys().get(cityIndex);
					// A count of 0 hides the frame number field, -1 asks for the whole number, and
					// any other value n asks for the last n characters; the engine number below
					// follows the same rule.
					if(cityCfg.getClassno()==0){
						classnoEditor.setVisibility(View.INVISIBLE);
					}else{
						if(cityCfg.getClassno()==-1){
							classnoEditor.setVisibility(View.VISIBLE);
							editClassNo.setHint("请输入完整车架号");
						}else{
							classnoEditor.setVisibility(View.VISIBLE);
							editClassNo.setHint(String.format("请输入车架号后%d位",cityCfg.getClassno()));
						}
					}
					if(cityCfg.getEngineno()==0){
						enginoEditor.setVisibility(View.INVISIBLE);
					}else{	
						if(cityCfg.getEngineno()==-1){
							enginoEditor.setVisibility(View.VISIBLE);
							editEnginNo.setHint("请输入完整发动机号");
						}else{	
							enginoEditor.setVisibility(View.VISIBLE);
							editEnginNo.setHint(String.format("请输入发动机号后%d位",cityCfg.getEngineno()));
						}
					}
					break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {		
		}
   	
   }
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_query:	
					try {
						// Validation failures from buildCar appear as a toast with their message,
						// and no task starts.
						final Car car=buildCar(); 						
						queryTask=new QueryTask();
						queryTask.execute(car);						
					} catch (Exception e) {			
						ToastUtil.show(getActivity(), e.getMessage());
					}										
					
				break;
			case R.id.preferdCar:
				try {
					
					// Re-runs the query for the car saved by the last successful search; any parse
					// failure is shown as a toast.
					SharedPreferences preferes=getActivity().getSharedPreferences(KEY_CAR_INFO_PREFERENCE, Context.MODE_PRIVATE);
					String carJson= preferes.getString(KEY_CAR_INFO, null);
					
					final Car car=JsonService.readValueFrom(carJson, Car.class);						
					queryTask=new QueryTask();
					queryTask.execute(car);					
				} catch (Exception e) {
					ToastUtil.show(getActivity(),e.getMessage());
				}
				break;		
		}
	}
	
	protected Car buildCar() throws IllegalArgumentException {
   	// Both indexes must come from the spinner handler; NOT_SELECTED in either means no city was
   	// chosen.
   	if(provinceIndex==NOT_SELECTED||cityIndex==NOT_SELECTED){
   		throw new IllegalArgumentException("请选择查询的城市");
   	}
		// The plate is the short-name prefix at the heading spinner's position joined to the typed
		// text; an empty typed part is rejected even though the prefix alone is not empty.
		final String card=ProvinceConfig.PROVINCE_SHORT_NAMES[spinnerCardHeading.getSelectedItemPosition()]+editCarCard.getText().toString();
		if(card==null||editCarCard.getText().length()==0){
			throw new IllegalArgumentException("车牌号输入有误，重新输入");
		}
		
		Car car=new Car();
		car.setCar_type(2);
		car.setHphm(card.toUpperCase());
		CityConfig cityCfg=provinceConfig.get(provinceIndex).getCitys().get(cityIndex);
		car.setProvince(provinceConfig.get(provinceIndex).getProvince_name());
		car.setCity(provinceConfig.get(provinceIndex).getCitys().get(cityIndex).getCity_name());
		car.setCity_id(cityCfg.getCity_id());
		
		if(cityCfg.getEngineno()!=0){	
			String enginNo=editEnginNo.getText().toString().trim();
			// With -1 only an empty value fails, since no length is below -1; with n, shorter
			// input fails, so n = 6 rejects a four-character entry.
			if(enginNo==null||(cityCfg.getEngineno()==-1&&enginNo.length()==0)||(enginNo.length()<cityCfg.getEngineno())){
				throw new IllegalArgumentException("发动机号输入有误，请输入发动机尾号");
			}
			car.setEngineno(enginNo.toUpperCase());
		}		
		if(cityCfg.getClassno()!=0){			
			String classNo=editClassNo.getText().toString();			
			if(classNo==null||(cityCfg.getClassno()==-1&&classNo.length()==0)||(classNo.length()<cityCfg.getClassno())){
				throw new IllegalArgumentException("车架号输入有误，请输入发动机尾号");
			}
			car.setClassno(classNo.toUpperCase());
		}
		return car;
		
  }
	/**
	 * One dialog is reused for loading and querying; cancelling it cancels the task held in
	 * queryTask, if any, and does not cancel the config load task.
	 */
	private void showProgress(final String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //对话框风格
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) { //对话框被取消时，取消查询任务
				if (queryTask != null) {
					queryTask.cancel(true);
				}
			}

		});
	}

	private void dissmissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	  /**
	   * Runs one query off the UI thread; currCar is set in the background and read in
	   * onPostExecute, which AsyncTask runs after it.
	   */
	  private class QueryTask extends AsyncTask<Car, Integer, CarViolenceQueryResultBasic> {
	    	private Car currCar;

	        @Override
	        protected void onPreExecute() {
	        	btnQuery.setEnabled(false);
	        	showProgress(MSG_QUERYING); 
	        }

	        @Override
	        protected CarViolenceQueryResultBasic doInBackground(Car... params) {
	        	CarViolenceQueryResultBasic basic;   
				try {
					currCar = params[0];
					basic = CarViolenceService.query(currCar);
					// Any exception, including a null result reaching toString, is logged and
					// turns into a null result.
					Log.i(TAG, basic.toString());					
				} catch (Exception e) {
					Log.e(TAG, "Failed to query violations:" + e.getMessage());
					basic = null;
				}        	        
	        	return basic;
	        }

	        @Override
	        protected void onPostExecute(CarViolenceQueryResultBasic result) {        	        	
	        	dissmissProgressDialog();
				
				if (result != null) {
					try {
						ToastUtil.show(getActivity(), "查询成功");
						Intent detailIntent = new Intent(
								getActivity(),
								CarViolenceDetailActivity.class);
						detailIntent.putExtra(K_CAR, currCar);
						detailIntent.putExtra(K_RESULT, result);
						
						// Saved before the detail screen opens, so onResume on return shows this
						// car in the saved panel.
						SavePreferedCarInJson(currCar, result);
						
						dissmissProgressDialog();
						btnQuery.setEnabled(true);

						startActivity(detailIntent);
					} catch (Exception e) {
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
				} else {
					// A null result, from any failure, gives a generic busy message and re-enables
					// querying.
					ToastUtil.show(getActivity(), "系统繁忙,请稍后重试");
					btnQuery.setEnabled(true);
				}
				
	        }

	        @Override
	        protected void onCancelled() {
	        	// A query cancelled from the progress dialog skips onPostExecute, so querying is
	        	// enabled again here.
	        	btnQuery.setEnabled(true);
	        }
	    }
	  
	/**
	 * commit writes both entries synchronously, and together they form the pair that
	 * loadPreferedCar and the saved-car click read.
	 */
	private void SavePreferedCarInJson(Car car, CarViolenceQueryResultBasic result) {
		
		SharedPreferences preferes=getActivity().getSharedPreferences(KEY_CAR_INFO_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferes.edit();
			editor.putString(KEY_CAR_INFO, JsonService.toJson(car));
			editor.putString(KEY_VIOLATIONS, JsonService.toJson(result));
			editor.commit();
	}
	  
	/**
	 * Shows the saved-car panel when a car is stored and hides it when nothing is; if parsing fails
	 * the panel stays visible with whatever text it had.
	 */
	private void loadPreferedCar() {
		
		SharedPreferences preferes = getActivity().getSharedPreferences(
				KEY_CAR_INFO_PREFERENCE, Context.MODE_PRIVATE);
		
		String carJson = preferes.getString(KEY_CAR_INFO, null);
		if (carJson != null) {
			preferdCar.setVisibility(View.VISIBLE);
			try {
				Car car = JsonService.readValueFrom(carJson, Car.class);
								
				String resultJson = preferes.getString(KEY_VIOLATIONS, null);
				CarViolenceQueryResultBasic result = CarViolenceService.parseResult(resultJson);
				txtCarCard.setText(car.getHphm());
				txtProvince.setText(car.getProvince());
				txtCity.setText(car.getCity());
				txtTotalMoney.setText(Integer.toString(result.getTotal_money()));
				txtTotalScore.setText(Integer.toString(result.getTotal_score()));

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}else{
			preferdCar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Page tracking ends on detach, pairing with the start in onCreateView.
		TCAgent.onPageEnd(getActivity(), PAGE_NAME);
	}
}
