/*
 * Logs the bearing from one fixed point to four nearby points, one per direction named in the
 * comments, so the output of Utils.calculateBearing can be checked by eye in the log.
 */
package com.gardelia.app.traficamera.test;

import android.util.Log;

import com.gardelia.util.Utils;

public class BearingTester {
	public static void Test(){
	    Double pr = 0.0;
	    
        pr = Utils.calculateBearing(39.966892 ,116.321354, 39.962386, 116.308222); //临近四通桥, 往苏州桥方向
        Log.i("四通桥->苏州桥", pr.toString());

        pr = Utils.calculateBearing(39.966892 ,116.321354, 39.976002, 116.31762); //临近四通桥, 往海淀黄庄方向
        Log.i("四通桥->海淀黄庄", pr.toString());

        pr = Utils.calculateBearing(39.966892 ,116.321354, 39.967517, 116.334229); //临近四通桥, 往联想桥方向
        Log.i("四通桥->联想桥", pr.toString());
        
        pr = Utils.calculateBearing(39.966892 ,116.321354, 39.956925, 116.323586); //临近四通桥, 往魏公村方向
        Log.i("四通桥->魏公村", pr.toString());
        
	}
	
}
