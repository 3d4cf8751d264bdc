/*
 * Gives today's date in the screen or the stored pattern, and moves a screen-pattern date by whole
 * days. Parsing and formatting use the same pattern, so the text keeps its form.
 */
package com.telbevo.hurubar.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date texts: "yyyy年MM月dd日" on screen, "yyyy-MM-dd" in the step store. */
public class DateUtil {
	public static final String CHINESE = "yyyy年MM月dd日";
	public static final String YYYYMMDD = "yyyy-MM-dd";

	public static String getCurrentDate() {
		return new SimpleDateFormat(CHINESE).format(new Date());
	}

	public static String getCurrentDateyyyymmdd() {
		return toDateYYYYMMDD(new Date());
	}

	/** Moves a "yyyy年MM月dd日" date by whole days. */
	public static String getDateString(String date, int days, Context context) {
		SimpleDateFormat format = new SimpleDateFormat(CHINESE);
		try {
			// Text that does not parse comes back unchanged, and a negative day count moves the
			// date back.
			return format.format(dateAddDay(format.parse(date), days));
		} catch (ParseException e) {
			return date;
		}
	}

	public static Date dateAddDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries the day over month and year ends, so the 31st plus one day is the 1st
		// of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static String toDateYYYYMMDD(Date date) {
		return new SimpleDateFormat(YYYYMMDD).format(date);
	}
}
