/*
 * Plain bean of three int counts, violationShare, promotion and activivePromotion, each with a
 * getter and setter and zero until set.
 */
package com.gardelia.app.tramera.data;

public class UserStatistics {
	
	private int violationShare;
	private int promotion;
	private int activivePromotion;
	
	public int getViolationShare() {
		return violationShare;
	}
	public void setViolationShare(int violationShare) {
		this.violationShare = violationShare;
	}
	public int getPromotion() {
		return promotion;
	}
	public void setPromotion(int promotion) {
		this.promotion = promotion;
	}
	public int getActivivePromotion() {
		return activivePromotion;
	}
	public void setActivivePromotion(int activivePromotion) {
		this.activivePromotion = activivePromotion;
	}
}
