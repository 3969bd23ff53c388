/*
 * Carries one ride offer as mutable fields behind getters and setters, with no checks: any value,
 * null included, is stored as given. Its latitude and longtitude getters implement LatLng, so an
 * offer can be handed to code that needs only a map position.
 */
package com.gardelia.app.tramera.data;

import com.gardelia.util.LatLng;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A ride offered to an entry office, starting from the given position at departureTime.
 * promoter is the offering device's id.
 */
public class EntryPromotionBase implements LatLng, Serializable {
	/**
	 * Fixed at 1; Java serialization compares it when reading an object back, so it must change if
	 * a field change makes older serialized offers incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private double latitude;
	private double longtitude;
	private String mobile;
	private String memo;
	private Timestamp departureTime;
	private String promoter;
	private String nickname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Timestamp getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Timestamp departureTime) {
		this.departureTime = departureTime;
	}

	public String getPromoter() {
		return promoter;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
