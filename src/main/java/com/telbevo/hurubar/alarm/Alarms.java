/*
 * Wraps the provider calls for alarms and keeps at most one system alarm pending. Each add,
 * change, enable or delete goes through AlarmProvider and then calls setNextAlert. setNextAlert
 * scans all rows, computes each one's next ring time with calculateAlarm, and schedules the
 * earliest enabled one for AlarmReceiver. AlarmReceiver calls setNextAlert again after it fires,
 * which keeps the chain going.
 */
package com.telbevo.hurubar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.telbevo.hurubar.AlarmClockActivity;

import java.util.Calendar;

/**
 * 闹钟的存取（经 AlarmProvider），每次改动后把下一个开着的闹钟排到手机的 AlarmManager 上。
 */
public class Alarms {
	/** AlarmReceiver 收到的闹钟 id */
	static final String ALARM_ID = "alarm_id";

	public static Cursor getAlarmsCursor(ContentResolver resolver) {
		return resolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS, null, null,
				Alarm.Columns.DEFAULT_SORT_ORDER);
	}

	/** 没有这个 id 时为 null */
	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		return AlarmClockActivity.getAlarm(resolver, alarmId);
	}

	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.mDays);
		values.put(Alarm.Columns.LABEL, alarm.label);
		return values;
	}

	/** 存入新闹钟并把新 id 给 alarm，返回它下次响的时间 */
	public static long addAlarm(Context context, Alarm alarm) {
		Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, createContentValues(alarm));
		// parseId reads the trailing number of the returned URI, which is AlarmProvider's row id.
		alarm.id = (int) ContentUris.parseId(uri);
		setNextAlert(context);
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
	}

	/** 按 alarm.id 改存，返回它下次响的时间 */
	public static long setAlarm(Context context, Alarm alarm) {
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				createContentValues(alarm), null, null);
		setNextAlert(context);
		// The returned time is computed from the alarm object as passed, not read back from the
		// stored row.
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values,
				null, null);
		setNextAlert(context);
	}

	public static void deleteAlarmAll(Context context) {
		context.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
		setNextAlert(context);
	}

	/**
	 * 下一个 hour:minute：在一个重复日上；没有重复日时为最近的那一个。
	 */
	public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// 今天的这个时间已过，从明天算起
		if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The weekday check uses the date after any move to tomorrow. A result of 0 means that day
		// is itself a repeat day, and -1 (no repeat days) leaves the date as it is.
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			// Example: if the candidate day is a Friday and only Monday is set, getNextAlarm
			// returns 3 and the alarm lands on Monday.
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c;
	}

	/**
	 * 把最早要响的开着的闹钟排到 AlarmManager 上，一个都没有时取消。
	 */
	static void setNextAlert(Context context) {
		Alarm next = null;
		long nextTime = Long.MAX_VALUE;
		Cursor cursor = getAlarmsCursor(context.getContentResolver());
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm(cursor);
			long time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
			// A time is computed for every row, but only enabled rows can win. On equal times, the
			// first row in hour, minute order is kept.
			if (alarm.enabled && time < nextTime) {
				next = alarm;
				nextTime = time;
			}
		}
		cursor.close();

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (next != null) {
			intent.putExtra(ALARM_ID, next.id);
		}
		// PendingIntent matching ignores extras, so this request-code-0 intent always refers to
		// the same pending broadcast. FLAG_UPDATE_CURRENT swaps in the new alarm id, and cancel
		// finds the broadcast even without an id.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (next == null) {
			am.cancel(sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, nextTime, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
		}
	}
}
