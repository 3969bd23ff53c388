package com.gardelia.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Chinese calendar texts for one day: festivals, lunar date, weekday and solar term. Each text is
 * "" when the day has none.
 */
public class LunarCalendar {

	private Solar solar;
	private Lunar lunar;

	public LunarCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		solar = Solar.fromCalendar(calendar);
		lunar = solar.getLunar();
	}

	public String getSolarFestivalName() {
		return join(solar.getFestivals());
	}

	/**
	 * For example "正月初一", or "闰六月初二" in a leap month.
	 */
	public String getLunarDateString() {
		return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
	}

	/**
	 * For example "星期六".
	 */
	public String getDayOfWeekName() {
		return "星期" + solar.getWeekInChinese();
	}

	public String getTermString() {
		return lunar.getJieQi();
	}

	public String getLunarFestivalName() {
		return join(lunar.getFestivals());
	}

	private static String join(List<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(name);
		}
		return sb.toString();
	}
}
