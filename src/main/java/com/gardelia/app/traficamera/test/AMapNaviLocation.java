/*
 * Holds a test position as a coordinate plus a heading, which CameraBroadcastTester compares with
 * camera bearings in degrees.
 */
package com.gardelia.app.traficamera.test;

public class AMapNaviLocation {
	private NaviLatLng coord;
	private double bearing;
	
	/**
	 * 位置信息及朝向，用于测试
	 */
	public AMapNaviLocation(NaviLatLng coord, double bearing) {
		this.coord = coord;
		this.bearing = bearing;
	}

	public NaviLatLng getCoord() {
		return coord;
	}

	public void setCoord(NaviLatLng coord) {
		this.coord = coord;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}
	
	
}
