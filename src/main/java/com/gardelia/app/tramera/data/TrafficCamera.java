/*
 * Holds a camera's data as mutable fields with getters and setters. The direction and type codes
 * from the class doc are stored as given and are never parsed or checked here. The class has the
 * same latitude and longtitude getters as LatLng but does not implement it.
 */
package com.gardelia.app.tramera.data;

import java.io.Serializable;

/**
 * A camera on the map. direction holds comma-separated codes such as "W->E,S->N"; type is 0, 1
 * (rush hour) or 2 (tail number).
 */
public class TrafficCamera implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String direction;
	private double longtitude;
	private double latitude;
	private String note;
	private int type;
	private String address;
	private String nickname;
	private String deviceId;

	/**
	 * Leaves every field at its default: 0 for numbers and null for strings.
	 */
	public TrafficCamera() {
	}

	/**
	 * Sets only the core fields, so type stays 0 and address, nickname and deviceId stay null
	 * until their setters run. Note that longtitude comes before latitude in the parameters.
	 */
	public TrafficCamera(int id, String name, String direction, double longtitude,
			double latitude, String note) {
		this.id = id;
		this.name = name;
		this.direction = direction;
		this.longtitude = longtitude;
		this.latitude = latitude;
		this.note = note;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
