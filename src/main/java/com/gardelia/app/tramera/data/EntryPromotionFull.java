/*
 * Extends the base promotion with its linked EntryOffice, settable and readable.
 */
package com.gardelia.app.tramera.data;

public class EntryPromotionFull extends EntryPromotionBase{
	
	private EntryOffice office;

	public EntryOffice getOffice() {
		return office;
	}

	public void setOffice(EntryOffice office) {
		this.office = office;
	}
}
