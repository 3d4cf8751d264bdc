package com.telbevo.hurubar;

import android.app.Activity;
import android.os.Bundle;

/** SKELETON: the last seven days on DrawlineViewhistory, to be written. */
public class HistoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
