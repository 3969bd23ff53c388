/*
 * A plain bean for an office shown on a map. It holds its position in degrees as doubles, along
 * with contact and opening details as free text. Nothing is checked or derived.
 */
package com.gardelia.app.tramera.data;

/**
 * An office that issues entry permits. type 1 issues permits, other types extend them.
 */
public class EntryOffice {

	private int id;
	private String name;
	private String address;
	private String telephone;
	/**
	 * Only the value 1 has a stated meaning; every other value is grouped together.
	 */
	private int type;
	private double latitude;
	/**
	 * Spelled as the getter and setter use it, so any name-based mapping must match this spelling.
	 */
	private double longtitude;
	private String remark;
	/**
	 * Stored as text and never parsed into times.
	 */
	private String serviceTime;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}
}
