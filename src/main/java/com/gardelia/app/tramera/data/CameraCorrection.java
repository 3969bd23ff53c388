/*
 * A plain bean that ties a note to a camera by name. The sender is given both by nickname and by
 * device id. Each field stays null until set.
 */
package com.gardelia.app.tramera.data;

import java.sql.Timestamp;

/**
 * A user's note on a camera. submitTime is stamped by the server.
 */
public class CameraCorrection {

	private String cameraName;
	private String note;
	private String nickname;
	private String deviceId;
	/**
	 * Stays null until set, since nothing in this class fills it.
	 */
	private Timestamp submitTime;

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public Timestamp getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}
}
