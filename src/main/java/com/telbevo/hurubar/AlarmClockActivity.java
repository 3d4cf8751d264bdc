/*
 * Lists the stored alarms from a content cursor through an inner CursorAdapter. From this screen
 * the user can add an alarm, edit one by tapping its row, toggle one, or delete all of them. Every
 * onStart pushes all ten alarm slots to the device through the application object, so edits made
 * in AddAlarmActivity are sent when the user returns. onResume posts message 0 to the handler,
 * which refreshes the list. The repeat field is shared between SetRepeat and sendAlarmData:
 * SetRepeat writes the weekday mask into it and sendAlarmData resets it after each write.
 */
package com.telbevo.hurubar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevo.hurubar.alarm.Alarm;
import com.telbevo.hurubar.alarm.Alarms;
import com.telbevo.hurubar.alarm.DigitalClock;
import com.telbevo.hurubar.alarm.ToastMaster;
import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubra.R;

import java.util.Calendar;

public class AlarmClockActivity extends Activity implements AdapterView.OnItemClickListener {
	HuruBarApplication app;
	Dialog deleteDialog;
	ListView mAlarmsList;
	private LayoutInflater mFactory;
	Context context;
	private Cursor mCursor;
	public static boolean isChange = false;
	/**
	 * Holds the mask from the last SetRepeat call; sendAlarmData sets it back to 0 after it sends
	 * an enabled alarm.
	 */
	int repeat = 0;
	AlarmTimeAdapter adapter;
	int count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_alarmclock_remind);
		context = this;
		
		app = (HuruBarApplication) getApplication();
		mFactory = LayoutInflater.from(this);
		app.Write_ble(0x98, 0x02);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// The cursor stays open for the whole life of the screen, backs the adapter and is closed
		// in onDestroy.
		mCursor = Alarms.getAlarmsCursor(getContentResolver());

		mAlarmsList = (ListView) findViewById(R.id.listAlarm);
		adapter = new AlarmTimeAdapter(this, mCursor);
		mAlarmsList.setAdapter(adapter);
		mAlarmsList.setVerticalScrollBarEnabled(true);
		mAlarmsList.setOnItemClickListener(this);
		Log.e("abc", " alarmLength  " + mAlarmsList.getCount() + "  mlist  "
				+ mAlarmsList);
		View tvaddAlarm = findViewById(R.id.tvaddAlarm);
		View addAlarm = findViewById(R.id.btn_addAlarm);
		addAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewAlarm();
			}
		});
		addAlarm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setSelected(hasFocus);
			}
		});
		// at most 10 alarms can be stored
		if (mAlarmsList.getCount() == 10) {
			addAlarm.setVisibility(View.GONE);
			tvaddAlarm.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Handles clicks by view id; any id other than back or delete does nothing.
	 */
	public void AlarmBtn(View v) {
		switch (v.getId()) {
		case R.id.iv_alarm_back:
			finish();
			break;
		case R.id.iv_alarm_delete:
			showDeleteDiaolg();
			break;
		}

	}

	@Override
	protected void onStart() {
		Log.e("tag", "alarmclockactivity  onstart  ---");
		super.onStart();
		// Running the sync on every start also covers returning from AddAlarmActivity after an
		// alarm was added or edited.
		sendAlarmData();
	}

	@Override
	protected void onResume() {
		Log.e("tag", "alarmclockactivity  onResume  ---");
		super.onResume();
		 han.sendEmptyMessage(0);
	}
	
	/**
	 * This handler is created with the activity on the main thread, so message 0 refreshes the
	 * adapter and list on that thread.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
		mAlarmsList.setAdapter(adapter);
				break;
			}
		};
	};

	/**
	 * Slot i (0 to 9) carries the alarm with id i + 1. A missing or disabled alarm sends zeros,
	 * and an enabled one sends hour, minutes, 10 and its weekday mask. For example, alarm id 3 set
	 * for 7:30 on Monday only goes to slot 2 as 7, 30, 10, 1. The 100 ms pause follows only slots
	 * whose alarm exists, and it runs on the calling thread, which is the main thread when called
	 * from onStart or a toggle.
	 */
	public void sendAlarmData() {
		for (int i = 0; i < 10; i++) {
			Alarm alarm = getAlarm(getContentResolver(), i + 1);
			if (alarm == null) {
				app.Write_ble_alarm(0x98, 0x00, i, 00, 00, 00, 00);
			} else {
				Log.e("tag", "alarmclockactivity==alarm.enabled=="
						+ alarm.enabled + "   " + SetRepeat(alarm));

				if (alarm.enabled == true) {
					app.Write_ble_alarm(0x98, 0x00, i, alarm.hour,
							alarm.minutes, 10, SetRepeat(alarm));
					repeat = 0;
				} else {
					app.Write_ble_alarm(0x98, 0x00, i, 00, 00, 00, 00);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends the id to the alarms content URI. It returns null when the query yields no cursor or
	 * no row, and it closes the cursor in both cases.
	 */
	public static Alarm getAlarm(ContentResolver contentResolver,
			int alarmId) {
		Cursor cursor = contentResolver.query(ContentUris
				.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	// weekday bit mask: Monday = 1 ... Sunday = 64
	public int SetRepeat(Alarm alarm) {

		// Spaces are removed so that each comma-separated entry matches the weekday names exactly.
		String dat = alarm.daysOfWeek.toString(context, true).replace(" ", "");

		// These two whole strings are special cases: the first gives mask 0 and the second sets
		// all seven bits (127).
		if (dat.equals("一律不")) {
			repeat = 0;
		} else if (dat.equals("每天")) {
			repeat = 127;
		} else {
			repeat = 0;

			// Each entry is compared against two spellings of every weekday, and a match adds that
			// day's bit. For example, entries for Monday and Friday give 1 + 16 = 17.
			for (int i = 0; i < dat.split(",").length; i++) {
				Log.e("abc ", "  i   " + i + "   " + dat.split(",")[i]);
				if (dat.split(",")[i].equals("周一") || dat.split(",")[i].equals("星期一")) {
					repeat +=  0x01;
				}
				if (dat.split(",")[i].equals("周二") || dat.split(",")[i].equals("星期二")) {
					repeat +=2;
				}
				if (dat.split(",")[i].equals("周三") || dat.split(",")[i].equals("星期三")) {
					repeat +=4;
				}
				if (dat.split(",")[i].equals("周四") || dat.split(",")[i].equals("星期四")) {
					repeat +=8;
				}
				if (dat.split(",")[i].equals("周五") || dat.split(",")[i].equals("星期五")) {
					repeat +=16;
				}
				if (dat.split(",")[i].equals("周六") || dat.split(",")[i].equals("星期六")) {
					repeat +=32;
				}
				if (dat.split(",")[i].equals("周日") || dat.split(",")[i].equals("星期日")) {
					repeat +=64;
				}
			}
		}
		Log.e("abc ", " repeat  " + repeat);

		return repeat;
	}

	private void addNewAlarm() {
		Intent i = new Intent(this, AddAlarmActivity.class);
		this.startActivity(i);
	}

	/**
	 * Saves the new enabled state first. When enabling, it shows the set-time toast and resends
	 * all slots. When disabling, it only shows a toast built as hour + ":" + minutes, so 7:05
	 * reads "7:5". The disabled slot reaches the device on the next sendAlarmData, for example on
	 * the next onStart.
	 */
	private void updateIndicatorAndAlarm(boolean enabled, Alarm alarm) {
		Log.e("abc", "updateIndicatorAndAlarm  " + alarm.id);

		Alarms.enableAlarm(this, alarm.id, enabled);

		if (enabled) {
			AddAlarmActivity.popAlarmSetToast(this, alarm.hour, alarm.minutes,
					alarm.daysOfWeek);
			sendAlarmData();
		} else {
			Toast.makeText(this,
					alarm.hour + ":" + alarm.minutes + "闹钟关闭", 1000).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastMaster.cancelToast();
		mCursor.close();
		if (mGattUpdateReceiver != null) {
			unregisterReceiver(mGattUpdateReceiver);
		}
	}

	/**
	 * The dialog is built once on first use and then reused; its window spans the full display
	 * width and one third of its height.
	 */
	public void showDeleteDiaolg() {

		if (deleteDialog == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View viewgroup = inflater.inflate(R.layout.dialog_delete,
					null);
			viewgroup.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
			viewgroup.findViewById(R.id.btn_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes every stored alarm in one call, then closes the dialog.
							Alarms.deleteAlarmAll(context);
							mAlarmsList.invalidate();
							deleteDialog.dismiss();

						}
					});
			deleteDialog = new Dialog(this, R.style.MyDialog);
			deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deleteDialog.setContentView(viewgroup);
			Window dialogWindow = deleteDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = dialogWindow.getWindowManager().getDefaultDisplay()
					.getWidth();
			lp.height = dialogWindow.getWindowManager().getDefaultDisplay()
					.getHeight() / 3;

			dialogWindow.setAttributes(lp);
		}
		deleteDialog.show();

	}

	/**
	 * Only logs the received action; it performs no other work.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.e("abc", "alarm  action  " + action);

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Log.e("abc", " pos " + pos + "  id  " + id);
		Intent intent = new Intent(this, AddAlarmActivity.class);
		intent.putExtra("alarm_id", (int) id);
		startActivity(intent);

	}

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("alarm");
		return intentFilter;
	}

	/**
	 * Each row shows one alarm from the alarms cursor. The toggle listener is attached when the
	 * view is created and acts on the alarm that bindView last tagged it with.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {

		public AlarmTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View ret = mFactory.inflate(R.layout.layout_add_alarmclock,
					parent, false);
			// This Alarm only sets the initial check state; bindView sets the state and tag again
			// for whichever row the view shows.
			final Alarm alarm = new Alarm(cursor);
			DigitalClock digitalClock = (DigitalClock) ret
					.findViewById(R.id.digitalClock);
			digitalClock.setLive(false);
			final CheckBox toggleButton = (CheckBox) ret
					.findViewById(R.id.tgb_alarm);

			toggleButton.setChecked(alarm.enabled);
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bindView tags the toggle with the alarm its row shows now.
					updateIndicatorAndAlarm(toggleButton.isChecked(), (Alarm) toggleButton.getTag());
					// Refreshes the list so each row matches the stored state after the toggle.
					han.sendEmptyMessage(0);
				}
			});
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final Alarm alarm = new Alarm(cursor);
			// A recycled row shows another alarm, so its toggle is bound again here.
			CheckBox toggleButton = (CheckBox) view.findViewById(R.id.tgb_alarm);
			toggleButton.setChecked(alarm.enabled);
			toggleButton.setTag(alarm);

			DigitalClock digitalClock = (DigitalClock) view
					.findViewById(R.id.digitalClock);

			// set the alarm text
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, alarm.hour);
			c.set(Calendar.MINUTE, alarm.minutes);
			digitalClock.updateTime(c);
			digitalClock.setTypeface(Typeface.DEFAULT);

			final TextView daysOfWeekView = (TextView) digitalClock
					.findViewById(R.id.daysOfWeek);
			// A null or empty weekday text hides the view, so rows without repeat days take no
			// space for it.
			final String daysOfWeekStr = alarm.daysOfWeek.toString(context,
					false);
			if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
				daysOfWeekView.setText(daysOfWeekStr);
				daysOfWeekView.setVisibility(View.VISIBLE);
			} else {
				daysOfWeekView.setVisibility(View.GONE);
			}
			TextView labelView = (TextView) view.findViewById(R.id.label);

			// The label is treated the same way: a null or empty label is hidden.
			if (alarm.label != null && alarm.label.length() != 0) {
				labelView.setText(alarm.label);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}
		}
	}

}
