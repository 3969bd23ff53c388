/*
 * Lets implementing types expose an integer id through getId.
 */
package com.gardelia.app.tramera.data;

public interface IIdentified {
	public int getId();
}
