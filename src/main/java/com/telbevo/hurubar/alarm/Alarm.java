/*
 * Models one alarm row from AlarmProvider: the column names and their query order in Columns, the
 * repeat days as a bit set in DaysOfWeek, and the alarm's own fields. Alarm(Cursor) reads a row by
 * fixed indexes, and Alarms uses DaysOfWeek to find the next day the alarm rings.
 */
package com.telbevo.hurubar.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.telbevo.hurubra.R;

import java.util.Calendar;

/**
 * 一个闹钟：AlarmProvider 的一行。
 */
public class Alarm {
	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.telbevo.hurubar/alarm");
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		/** DaysOfWeek 的位码 */
		public static final String DAYS_OF_WEEK = "daysofweek";
		/** 1 开，0 关 */
		public static final String ENABLED = "enabled";
		public static final String LABEL = "label";
		public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";

		/**
		 * Alarm(Cursor) reads by the indexes below, so this order and those indexes must change
		 * together.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, LABEL };

		// ALARM_QUERY_COLUMNS 中的下标
		static final int ALARM_ID_INDEX = 0;
		static final int ALARM_HOUR_INDEX = 1;
		static final int ALARM_MINUTES_INDEX = 2;
		static final int ALARM_DAYS_OF_WEEK_INDEX = 3;
		static final int ALARM_ENABLED_INDEX = 4;
		static final int ALARM_LABEL_INDEX = 5;
	}

	/**
	 * 重复的星期：第 day 位，周一为 0 到周日为 6。
	 */
	public static final class DaysOfWeek {
		int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public void set(int day, boolean set) {
			if (set) {
				// Example: set(2, true) on 0 gives 4, and set(2, false) clears only that bit.
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		boolean isSet(int day) {
			return (mDays & (1 << day)) > 0;
		}

		/**
		 * 每天、一律不（showNever 时，否则空串），或 "周一, 周三" 这样的星期名。
		 */
		public String toString(Context context, boolean showNever) {
			if (mDays == 0) {
				return showNever ? context.getString(R.string.alarm_never) : "";
			}
			// 0x7f has all seven bits set, Monday through Sunday.
			if (mDays == 0x7f) {
				return context.getString(R.string.alarm_every_day);
			}
			String[] names = context.getResources().getStringArray(R.array.alarm_day_names);
			StringBuilder ret = new StringBuilder();
			// Example: mDays 5 has bits 0 and 2, giving names[0] and names[2] joined by a comma.
			// alarm_day_names needs seven entries, in Monday-first order.
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					if (ret.length() > 0) {
						ret.append(", ");
					}
					ret.append(names[i]);
				}
			}
			return ret.toString();
		}

		/**
		 * c 之后要再过几天才到一个重复日：当天是重复日为 0，没有重复日为 -1。
		 */
		int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar numbers Sunday 1 to Saturday 7. Adding 5 modulo 7 maps Monday to 0 and
			// Sunday to 6, which matches the bit order.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int day = 0;
			// Counts the days ahead until a set bit. With only Wednesday (bit 2) set and today a
			// Monday, it stops at 2.
			for (; day < 7; day++) {
				if (isSet((today + day) % 7)) {
					break;
				}
			}
			return day;
		}
	}

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public String label;

	/** 新闹钟：开着，时间为现在，不重复。 */
	public Alarm() {
		// -1 marks an alarm not yet stored, and addAlarm replaces it with the inserted row id.
		id = -1;
		enabled = true;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		daysOfWeek = new DaysOfWeek(0);
		label = "";
	}

	/** 读游标的当前行，列为 Columns.ALARM_QUERY_COLUMNS。 */
	public Alarm(Cursor c) {
		id = c.getInt(Columns.ALARM_ID_INDEX);
		// Any stored value other than 1 reads as off.
		enabled = c.getInt(Columns.ALARM_ENABLED_INDEX) == 1;
		hour = c.getInt(Columns.ALARM_HOUR_INDEX);
		minutes = c.getInt(Columns.ALARM_MINUTES_INDEX);
		daysOfWeek = new DaysOfWeek(c.getInt(Columns.ALARM_DAYS_OF_WEEK_INDEX));
		label = c.getString(Columns.ALARM_LABEL_INDEX);
	}
}
