/*
 * Simulates location updates and decides, by distance and heading, whether to speak a warning
 * about cameras ahead. Test stores the cameras and fragment in static fields and posts three
 * updates at 0, 40 and 80 seconds. Each update keeps cameras within 1000 m whose bearing lies
 * within 90 degrees of the heading, then, throttled by a static timestamp, joins their names and
 * direction codes into one text for the TTS controller.
 */
package com.gardelia.app.traficamera.test;

import android.os.Handler;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gardelia.app.traficamera.TTSController;
import com.gardelia.app.traficamera.activity.NaviFragment;
import com.gardelia.app.traficamera.util.LocalTrafficCamera;
import com.gardelia.util.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Replays three headings at one point through the camera broadcast logic. Test must run first,
 * because cameras and fragment are set only there.
 */
public class CameraBroadcastTester {
    private static ArrayList<LocalTrafficCamera> cameras = null;
    private static NaviFragment fragment = null;
    private static long lastBroadCast = 0;

    public static void Test(ArrayList<LocalTrafficCamera> cams, NaviFragment navigation){
    	cameras = cams;
    	fragment = navigation;
        final AMapNaviLocation[] locations = new AMapNaviLocation[3];        
        // All three locations share one point and differ only in heading, so the distance filter
        // keeps the same cameras each time.
        locations[0] = new AMapNaviLocation(new NaviLatLng(39.966859 ,116.321279), 300.0); //临近四通桥
        locations[1] = new AMapNaviLocation(new NaviLatLng(39.966859 ,116.321279), 0.0);
        locations[2] = new AMapNaviLocation(new NaviLatLng(39.966859 ,116.321279), 180.0);

        // new Handler() binds to the calling thread's Looper, so Test must run on a thread with a
        // Looper, and the updates run on that thread.
        Handler handler = new Handler();
             handler.post(new Runnable() {
               @Override
               public void run() {
                 onLocationChange(locations[0]);
               }
             });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              onLocationChange(locations[1]);
            }
          }, 40000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              onLocationChange(locations[2]);
            }
          }, 80000);

	}


	private static ArrayList<LocalTrafficCamera> getCameras(){
    	return cameras;
    	
    }

    //模拟播报员播放文字是否成功
	public static void onLocationChange(AMapNaviLocation location) {


        ArrayList<LocalTrafficCamera> nearCams = new ArrayList<LocalTrafficCamera>();        
        ArrayList<LocalTrafficCamera> cameras = getCameras();
        
        for (int i=0; i<cameras.size(); i++){
        	LocalTrafficCamera cam = cameras.get(i);
        	
        	double dist = AMapUtils.calculateLineDistance(
        			new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongtitude()),
        			new LatLng(cam.getLatitude(), cam.getLongtitude()));
        	
        	if (dist < 1000) //小于1000米, 认为是在摄像头范围之内
        		nearCams.add(cam);
        }
        
        //播报附近的摄像头信息
        BearingTester.Test();
        ArrayList<LocalTrafficCamera> foreCams = new ArrayList<LocalTrafficCamera>();        
        for (int i=0; i<nearCams.size(); i++){
        	LocalTrafficCamera cam = nearCams.get(i);

        	// The bearing is from the camera to the car, not the reverse, and is then compared
        	// with the car's heading.
        	double degree = Utils.calculateBearing(cam.getLatitude(), cam.getLongtitude(), 
            		location.getCoord().getLatitude(), location.getCoord().getLongtitude());

        	//汽车朝向减去摄像头指向, 如果差值大于-90度，小于+90度，则认为车辆正向对准摄像头
            //调整摄像头指向，在正北位置上为0度，顺时针方向依次为90度、180度、270度，
            //则汽车朝向的角度在正北位置上始终为0度，顺时针方向依次为90度、180度、270度。
            //则夹角在-180到+180度之间
        	double diff = (degree - location.getBearing() + 540) % 360 - 180;
        	// Adding 540 keeps the sum positive for angles from 0 to 360, so % gives 0 to 359 and
        	// subtracting 180 maps it into -180 to 179. For example, bearing 10 and heading 300
        	// give 250 % 360 - 180 = 70, which is kept; heading 180 gives 370 % 360 - 180 = -170,
        	// which is dropped.
        	if (diff > -90 && diff < 90){
        		foreCams.add(cam);
        	}
        }
        long now = new Date().getTime();
        // Speaks at most once per 20 s. lastBroadCast starts at 0, so the first call with a camera
        // ahead always speaks.
        if (foreCams.size() > 0 && now - lastBroadCast > 20 * 1000){
        	broadcastCams(foreCams);
        	lastBroadCast = new Date().getTime();
        }
	}

	private static void broadcastCams(ArrayList<LocalTrafficCamera> foreCams) {
        StringBuilder sb = new StringBuilder();
        sb.append("在您一公里范围内有摄像头，抓拍外地车牌，位置在");
        
        for (int i=0; i< foreCams.size(); i++){
        	sb.append(foreCams.get(i).getName());
        	sb.append(",");
        	
        	sb.append("方向:");
        	String [] dir = foreCams.get(i).getDirections();
        	for(int j=0; j<dir.length; j++){
        		// Direction codes other than these four add nothing, so a camera with only unknown
        		// codes is spoken with an empty direction.
        		if (dir[j].equals("W->E")){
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

        // The TTS controller gets fragment.getActivity(), so the fragment must still be attached
        // when the update runs.
        TTSController.getInstance(fragment.getActivity()).playText(sb.toString());

    }
}
