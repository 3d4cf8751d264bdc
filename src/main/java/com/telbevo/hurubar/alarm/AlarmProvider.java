/*
 * Stores alarms in one SQLite table and serves them through the collection URI and the per-row URI
 * alarm/#. Query, update and delete handle the row form by replacing the caller's selection with
 * an _id match. Every write signals the content resolver, and cursors registered through
 * setNotificationUri react to that signal.
 */
package com.telbevo.hurubar.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 闹钟表 (Alarm.Columns.CONTENT_URI)，存在 SQLite 里。每次改动都通知游标的观察者，列表随之刷新。
 * _id 不用 AUTOINCREMENT：删除全部后新的 id 又从 1 起，与设备的十个位置 (id 1..10) 对得上。
 */
public class AlarmProvider extends ContentProvider {
	private static final String TABLE = "alarms";
	private static final String ID_WHERE = Alarm.Columns._ID + "=?";
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * ALARMS matches the whole table and ALARMS_ID a single numeric row. Any other URI is NO_MATCH
	 * and acts on the whole table with the caller's own selection.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("com.telbevo.hurubar", "alarm", ALARMS);
		sURLMatcher.addURI("com.telbevo.hurubar", "alarm/#", ALARMS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The database file is opened on the first getReadableDatabase or getWritableDatabase
			// call, which runs onCreate once when the file does not exist yet.
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + Alarm.Columns._ID + " INTEGER PRIMARY KEY, "
					+ Alarm.Columns.HOUR + " INTEGER, " + Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, " + Alarm.Columns.ENABLED + " INTEGER, "
					+ Alarm.Columns.LABEL + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (sURLMatcher.match(uri) == ALARMS_ID) {
			// For alarm/5 the query becomes _id=? with the argument "5", and any selection passed
			// in is ignored.
			selection = ID_WHERE;
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Registers the cursor for change notices on this URI, so a later notifyChange from the
		// write methods reaches it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The uri argument is not consulted, and every insert goes to the one table.
		// SQLiteDatabase.insert returns -1 on failure, and that -1 becomes the id in the returned
		// URI.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		Uri newUri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (sURLMatcher.match(uri) == ALARMS_ID) {
			selection = ID_WHERE;
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (sURLMatcher.match(uri) == ALARMS_ID) {
			selection = ID_WHERE;
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
