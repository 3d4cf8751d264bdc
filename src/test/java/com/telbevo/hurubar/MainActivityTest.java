package com.telbevo.hurubar;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.telbevo.hurubra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithThreeTabs() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, a.mPager.getAdapter().getCount());
		((TextView) a.findViewById(R.id.main_three_ly)).performClick();
	}
}
