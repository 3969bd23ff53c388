package com.gardelia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers for hashing, bearings, date texts and phone number checks.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Initial great-circle bearing from point 1 to point 2, in degrees clockwise from north
	 * (0 to 360).
	 */
	public static double calculateBearing(double lat1, double lng1, double lat2, double lng2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLng = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dLng) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/**
	 * "yyyy-MM-dd" from the calendar's fields.
	 */
	public static String getDateString(Calendar cal) {
		return String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * "HH:mm" from the calendar's fields.
	 */
	public static String getTimeString(Calendar cal) {
		return String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	/**
	 * Date and time as "yyyy-MM-dd HH:mm"; times are picked to the minute.
	 */
	public static String getTimeString(Timestamp time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time);
	}

	/**
	 * True for an 11-digit mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String text) {
		return text.matches("1\\d{10}");
	}
}
