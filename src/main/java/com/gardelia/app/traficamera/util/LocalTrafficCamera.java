/*
 * Mutable bean for one traffic camera: its identity, position, covered roads, trigger count, note
 * and capture schedule. It is marked deprecated.
 */
package com.gardelia.app.traficamera.util;

@Deprecated
public class LocalTrafficCamera{
	private int id;
	private String name;
	// directions is a array of camera directions
	// Example:  new String[]{"光明路", "黄龙路"}
	private String[] directions;
	private double longtitude;
	private double latitude;
	private int ntrigger;
	private String note;
	private CameraWorkmode workmode;
	
	/**
	 * Defaults mark an unset camera: id and ntrigger are -1, coordinates are 0, there are no
	 * directions and the schedule is Fulltime.
	 */
	public LocalTrafficCamera(){
		id=-1;
		name = "Unknown";
		directions = null;
		longtitude = 0;
		latitude = 0;
		ntrigger = -1;
		note = "";
		workmode = CameraWorkmode.Fulltime;
	}
	
	/**
	 * The array is stored by reference, so later changes to the caller's array show through this
	 * object.
	 */
	public LocalTrafficCamera(int id, String name, String[] directions, double longtitude,
			double latitude, int ntrigger, String note, 
			CameraWorkmode workmode){
		this.id = id;
		this.name = name;
		this.directions = directions;
		this.longtitude = longtitude;
		this.latitude = latitude;
		this.ntrigger = ntrigger;
		this.note = note;
		this.workmode = workmode;
	}

	/**
	 * id has no setter, so only a constructor can set it.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the internal array itself, which is null for a default-constructed camera.
	 */
	public String[] getDirections() {
		return directions;
	}
	public void setDirections(String[] directions) {
		this.directions = directions;
	}
	public double getLongtitude() {
		return longtitude;
	}
	public void setLontitude(double lontitude) {
		this.longtitude = lontitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public int getNtrigger() {
		return ntrigger;
	}
	public void setNtrigger(int ntrigger) {
		this.ntrigger = ntrigger;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public CameraWorkmode getWorkmode() {
		return workmode;
	}

	public void setWorkmode(CameraWorkmode workmode) {
		this.workmode = workmode;
	}
	
}
