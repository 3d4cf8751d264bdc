package com.telbevo.hurubar.alarm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

/** SKELETON: the alarm store, to be written. */
public class Alarms {
	public static Cursor getAlarmsCursor(ContentResolver resolver) {
		return null;
	}

	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		return null;
	}

	public static long addAlarm(Context context, Alarm alarm) {
		return 0;
	}

	public static long setAlarm(Context context, Alarm alarm) {
		return 0;
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
	}

	public static void deleteAlarmAll(Context context) {
	}

	public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		return Calendar.getInstance();
	}
}
