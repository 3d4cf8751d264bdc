package com.telbevo.hurubar.numberpi;

import android.content.Context;
import android.util.AttributeSet;

/** SKELETON: a NumberPicker with its unit, to be written. */
public class NumberPicker extends android.widget.NumberPicker {
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLable(String lable) {
	}
}
