/*
 * A plain bean with no validation. It does not implement Serializable, unlike the car classes.
 * Both times use java.sql.Timestamp, which keeps nanoseconds beyond java.util.Date. Fields stay
 * null, or false and 0, until set.
 */
package com.gardelia.app.tramera.data;

import java.sql.Timestamp;

/**
 * A capture reported by a user. date is when the capture happened; timestamp is stamped by the
 * server when the record is stored.
 */
public class CameraCaptureRecord {

	/**
	 * Identifies the camera by name; this bean has no camera id.
	 */
	private String cameraName;
	private Timestamp date;
	/**
	 * Its getter is getIsNew, so bean tools see a property named isNew rather than new.
	 */
	private boolean isNew;
	private String direction;
	private int type;
	/**
	 * The display nickname and the account username are held separately; neither is derived from
	 * the other.
	 */
	private String nickname;
	private String username;
	private String note;
	private Timestamp timestamp;

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
