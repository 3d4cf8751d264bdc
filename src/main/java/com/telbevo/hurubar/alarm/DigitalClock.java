/*
 * Keeps the time text in an alarm list row up to date. When live, it registers for the
 * once-a-minute time tick while attached and redraws on each tick. Otherwise a caller pushes a
 * time with updateTime.
 */
package com.telbevo.hurubar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.hurubra.R;

import java.util.Calendar;

/**
 * 闹钟列表一行里的时钟：时间文字 (R.id.timeDisplay) 和其下的重复星期 (R.id.daysOfWeek)。
 * live 时每分钟显示当前时间，否则显示 updateTime 给的时间。
 */
public class DigitalClock extends LinearLayout {
	private TextView mTimeDisplay;
	private boolean mLive = true;
	/**
	 * This is true only while mTimeReceiver is registered, so detaching unregisters at most once,
	 * and never when nothing was registered.
	 */
	private boolean mAttached;

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime(Calendar.getInstance());
		}
	};

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mLive is read only here, so setLive must be called before the view is attached to take
		// effect.
		if (mLive) {
			mAttached = true;
			// ACTION_TIME_TICK reaches only receivers registered in code, not receivers declared
			// in the manifest.
			getContext().registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			updateTime(Calendar.getInstance());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			mAttached = false;
			getContext().unregisterReceiver(mTimeReceiver);
		}
	}

	public void setLive(boolean live) {
		mLive = live;
	}

	public void updateTime(Calendar c) {
		mTimeDisplay.setText(DateFormat.format("HH:mm", c));
	}

	public void setTypeface(Typeface tf) {
		mTimeDisplay.setTypeface(tf);
	}
}
