/*
 * Reads the last seven days from step_timeDB and sums each day's twelve slot counts. Once the
 * container has been laid out, it hands the date and total arrays to a DrawlineViewhistory.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telbevo.hurubar.sql.step_timeDB;
import com.telbevo.hurubar.util.DateUtil;
import com.telbevo.hurubar.view.DrawlineViewhistory;
import com.telbevo.hurubra.R;

import java.util.Date;

/**
 * 历史记录：最近七天（今天在最右）每天的总步数和日期"yyyy-MM-dd"，画在DrawlineViewhistory上；
 * 没有记录的一天是0。
 */
public class HistoryActivity extends Activity {
	LinearLayout ly_history;
	DrawlineViewhistory drawline;
	step_timeDB step_timedB;
	/**
	 * Index 0 is six days ago and index 6 is today, and both arrays share that order.
	 */
	int[] bushu = new int[7];
	String[] time = new String[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		step_timedB = new step_timeDB(this);
		Date today = new Date();
		for (int i = 0; i < 7; i++) {
			// The offset i - 6 runs from -6 to 0, so i = 0 gives six days back and i = 6 gives
			// today.
			time[i] = DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(today, i - 6));
			Cursor c = step_timedB.queryDay(this, time[i]);
			// Columns 1 to 12 are the slot counts. Column 0 is the date and column 13 is left out
			// of the sum.
			while (c.moveToNext())
				for (int x = 1; x < 13; x++)
					bushu[i] += c.getInt(x);
			c.close();
		}

		ly_history = (LinearLayout) findViewById(R.id.ly_history);
		// 布局完成后才有宽高
		ly_history.post(new Runnable() {
			@Override
			public void run() {
				drawline = new DrawlineViewhistory(HistoryActivity.this,
						ly_history.getWidth(), ly_history.getHeight(), bushu, time);
				ly_history.addView(drawline);
			}
		});
	}

	public void HistoryBtn(View v) {
		finish();
	}
}
