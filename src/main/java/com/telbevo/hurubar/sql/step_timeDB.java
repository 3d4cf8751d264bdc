package com.telbevo.hurubar.sql;

import android.content.Context;
import android.database.Cursor;

/** SKELETON: each day's steps, to be written. */
public class step_timeDB {
	public step_timeDB(Context context) {
	}

	public Cursor queryAll(Context context) {
		return null;
	}

	public Cursor queryStudentt(Context context, String date) {
		return null;
	}
}
