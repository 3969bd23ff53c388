package com.gardelia.app.tramera.data;

/**
 * A promotion that names its office by id, as it is sent to the server.
 */
public class EntryPromotionSimple extends EntryPromotionBase {
	private static final long serialVersionUID = 1L;

	private int officeId;

	public int getOfficeId() {
		return officeId;
	}

	public void setOfficeId(int officeId) {
		this.officeId = officeId;
	}
}
