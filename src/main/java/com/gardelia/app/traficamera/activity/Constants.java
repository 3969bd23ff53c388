/*
 * Shared string keys, a type value and a day length in milliseconds used across the activities.
 */
package com.gardelia.app.traficamera.activity;

public abstract class Constants {

	public static final String TYPE_RAIDERS = "raiders";
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
	 */
	public static final long MS_PER_DAY = 86400000l;
	
	public static final String K_TYPE		   = "type";
	public static final String K_CAMERA_NAME   = "camName";
	public static final String K_NOTE          = "note";
	public static final String K_IS_NEW        = "isNew";
	public static final String K_CLEAR         = "clear";
	public static final String K_LATITUDE      = "latitude";
	public static final String K_LONGTIUDE     = "longtitude";

}
