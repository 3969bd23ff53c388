package com.gardelia.util;

/**
 * Anything that has a position on the map.
 */
public interface LatLng {
	public double getLatitude();

	public double getLongtitude();
}
