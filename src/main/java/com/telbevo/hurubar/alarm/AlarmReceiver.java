/*
 * Receives the broadcast that Alarms.setNextAlert scheduled and shows the reminder for the alarm
 * named by its id extra. It then schedules the following alarm.
 */
package com.telbevo.hurubar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbevo.hurubar.AlarmActivity;

/**
 * AlarmManager 到时间时收到：打开 AlarmActivity（remark 为闹钟的标签），再排下一个闹钟。
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), intent.getIntExtra(Alarms.ALARM_ID, -1));
		if (alarm != null) {
			Intent remind = new Intent(context, AlarmActivity.class);
			remind.putExtra("remark", alarm.label);
			remind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(remind);
		}
		// Runs even when the alarm no longer exists, so a deleted alarm's leftover broadcast still
		// rearms the next one.
		Alarms.setNextAlert(context);
	}
}
