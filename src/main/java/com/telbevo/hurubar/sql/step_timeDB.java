/*
 * Keeps daily step counts in SQLite. R_BluetoothLeService calls insert for each day the device
 * reports, and screens read one day back with queryDay or all days with queryAll.
 */
package com.telbevo.hurubar.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每天的步数：一天一行，第0列是日期"yyyy-MM-dd"，第1到12列是十二个两小时段的步数。
 * 第13列恒为0：Fragment_two第一次读取时累加第1到13列，它不改变一天的步数。
 */
public class step_timeDB extends SQLiteOpenHelper {
	static final String TABLE = "step_time";
	static final String[] COLUMNS = {"time", "step1", "step2", "step3", "step4", "step5", "step6",
			"step7", "step8", "step9", "step10", "step11", "step12", "0"};

	public step_timeDB(Context context) {
		super(context, "step_time.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only time and step1..step12 are created. The final "0" in COLUMNS is selected as a
		// constant, not as a stored column.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (time TEXT PRIMARY KEY");
		for (int i = 1; i < 13; i++)
			sql.append(", ").append(COLUMNS[i]).append(" INTEGER");
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores one day's twelve two-hour slot counts under "yyyy-MM-dd"; a day stored again is replaced. */
	public void insert(Context context, String date, int[] steps) {
		ContentValues values = new ContentValues();
		values.put("time", date);
		// steps needs at least twelve entries, and index i goes to column step(i+1).
		for (int i = 0; i < 12; i++)
			values.put(COLUMNS[i + 1], steps[i]);
		// CONFLICT_REPLACE removes the existing row with the same primary-key date before
		// inserting this one.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close(); // 链接每个0x52应答都新建一个step_timeDB，写完就关
	}

	/** 所有的天，最早的在前 */
	public Cursor queryAll(Context context) {
		return getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "time");
	}

	/** 某一天的行；日期可以是"yyyy-MM-dd"，也可以是界面上的"yyyy年MM月dd日" */
	public Cursor queryDay(Context context, String date) {
		// Example: "yyyy年MM月dd日" becomes "yyyy-MM-dd", and a dashed date passes through unchanged.
		String day = date.replace("年", "-").replace("月", "-").replace("日", "");
		return getReadableDatabase().query(TABLE, COLUMNS, "time = ?", new String[] {day}, null, null, null);
	}
}
