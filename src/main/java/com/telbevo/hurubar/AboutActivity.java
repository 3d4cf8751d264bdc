/*
 * Shows the about layout and closes itself when AboutBtn is called, which returns to whichever
 * screen started it.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telbevo.hurubra.R;

/** About screen, opened from the right menu: its title and a way back. */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void AboutBtn(View v) {
		finish();
	}
}
