package com.telbevo.hurubar.alarm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/** SKELETON: the alarm row's clock, to be written. */
public class DigitalClock extends LinearLayout {
	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLive(boolean live) {
	}

	public void updateTime(Calendar c) {
	}

	public void setTypeface(Typeface tf) {
	}
}
