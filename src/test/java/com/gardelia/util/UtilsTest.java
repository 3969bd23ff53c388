/*
 * Pins three Utils helpers: md5 as hex text, the bearing from one point to another, and the check
 * for an eleven-digit mobile number.
 */
package com.gardelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
	}

	@Test
	public void bearingIsMeasuredClockwiseFromNorth() {
		// Due east along the equator gives 90 and due west gives 270, so bearings run from 0 to
		// 360 rather than from -180 to 180.
		assertEquals(90.0, Utils.calculateBearing(0, 116.0, 0, 117.0), 0.01);
		assertEquals(0.0, Utils.calculateBearing(39.9, 116.4, 40.0, 116.4), 0.01);
		assertEquals(180.0, Utils.calculateBearing(40.0, 116.4, 39.9, 116.4), 0.01);
		assertEquals(270.0, Utils.calculateBearing(0, 117.0, 0, 116.0), 0.01);
	}

	@Test
	public void phoneNumbersAreElevenDigitMobiles() {
		assertTrue(Utils.isPhoneNumber("13812345678"));
		// Ten or twelve digits, a leading 2 and a trailing letter all fail.
		assertFalse(Utils.isPhoneNumber("1381234567"));
		assertFalse(Utils.isPhoneNumber("138123456789"));
		assertFalse(Utils.isPhoneNumber("23812345678"));
		assertFalse(Utils.isPhoneNumber("1381234567a"));
	}
}
