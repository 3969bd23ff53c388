/*
 * Checks the Chinese texts LunarCalendar gives for fixed Gregorian dates: lunar date and festival,
 * weekday, solar term and solar festival. Each date is built at midnight in the default time zone,
 * and the last test swaps that zone to show which calendar day is used.
 */
package com.gardelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class LunarCalendarTest {

	private static LunarCalendar on(int year, int month, int day) {
		// GregorianCalendar months start at 0, so February, given as 2, becomes 1.
		return new LunarCalendar(new GregorianCalendar(year, month - 1, day).getTime());
	}

	@Test
	public void springFestivalIsTheFirstDayOfTheFirstMonth() {
		LunarCalendar c = on(2024, 2, 10);
		assertEquals("正月初一", c.getLunarDateString());
		assertTrue(c.getLunarFestivalName().contains("春节"));
		assertEquals("星期六", c.getDayOfWeekName());
		// A day with no solar term or solar festival gives an empty string, not null.
		assertEquals("", c.getTermString());
		assertEquals("", c.getSolarFestivalName());
	}

	@Test
	public void solarTermAndSolarFestival() {
		assertEquals("冬至", on(2024, 12, 21).getTermString());
		assertEquals("", on(2024, 12, 21).getLunarFestivalName());
		assertTrue(on(2024, 10, 1).getSolarFestivalName().contains("国庆"));
	}

	@Test
	public void lateEveningWestOfBeijingIsStillThatDay() {
		TimeZone zone = TimeZone.getDefault();
		// 23:00 on 16 December 2026 twelve hours behind UTC is 19:00 on the 17th in Beijing, yet
		// the expected Wednesday and lunar date are those of the 16th, so the date must be read in
		// the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		try {
			LunarCalendar c = new LunarCalendar(new GregorianCalendar(2026, 11, 16, 23, 0).getTime());
			assertEquals("星期三", c.getDayOfWeekName());
			assertEquals("冬月初八", c.getLunarDateString());
		} finally {
			// Restoring the zone keeps later tests, which build their dates in the default zone,
			// on the zone they expect.
			TimeZone.setDefault(zone);
		}
	}
}
