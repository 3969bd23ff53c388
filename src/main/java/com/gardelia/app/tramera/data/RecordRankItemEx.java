/*
 * Holds one row of a ranking as three plain fields; count is set from outside, and nothing here
 * orders or validates it.
 */
package com.gardelia.app.tramera.data;

/**
 * One device's number of capture records.
 */
public class RecordRankItemEx {

	private String nickname;
	private String deviceId;
	private int count;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
