package com.gardelia.app.traficamera.test;

/**
 * A point in degrees for the test routines, which feed it to the camera checks without live
 * navigation.
 */
public class NaviLatLng {
	private double latitude;
	private double longtitude;

	public NaviLatLng(double latitude, double longtitude) {
		this.latitude = latitude;
		this.longtitude = longtitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
}
