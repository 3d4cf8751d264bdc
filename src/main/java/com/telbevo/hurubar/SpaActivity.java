/*
 * Shows the SPA layout. SpaBtn finishes the activity, so going back returns to the screen that
 * opened it.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telbevo.hurubra.R;

/** SPA screen, opened from ly_spa on the main screen: its title and a way back. */
public class SpaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spa);
	}

	public void SpaBtn(View v) {
		finish();
	}
}
