package com.telbevo.hurubar.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** SKELETON: one alarm, to be written. */
public class Alarm {
	public static class Columns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.telbevo.hurubar/alarm");
		public static final String[] ALARM_QUERY_COLUMNS = {};
	}

	public static final class DaysOfWeek {
		public DaysOfWeek(int days) {
		}

		public void set(int day, boolean set) {
		}

		public boolean[] getBooleanArray() {
			return new boolean[7];
		}

		public String toString(Context context, boolean showNever) {
			return "";
		}
	}

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public String label;

	public Alarm() {
	}

	public Alarm(Cursor c) {
	}
}
