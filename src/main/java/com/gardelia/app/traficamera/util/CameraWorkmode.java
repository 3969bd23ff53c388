/*
 * Three capture schedules for a camera, plus a lenient string parser that falls back to full-time
 * capture.
 */
package com.gardelia.app.traficamera.util;

public enum CameraWorkmode {
	Fulltime, // 全时段抓拍
	Weekday, // 工作日抓拍
	Rushour; // 高峰期抓拍
	
	/**
	 * Matching ignores case, so "weekday" gives Weekday; null, empty or unrecognized text gives
	 * Fulltime.
	 */
	public static CameraWorkmode fromString(String workmode){
		if (workmode==null || workmode.length()==0){
			return CameraWorkmode.Fulltime;
		}
		
		if (workmode.toUpperCase().equals(CameraWorkmode.Weekday.toString().toUpperCase())){
			return CameraWorkmode.Weekday;
		}
		
		if (workmode.toUpperCase().equals(CameraWorkmode.Rushour.toString().toUpperCase())){
			return CameraWorkmode.Rushour;
		}
		
		return CameraWorkmode.Fulltime;
	}
}
