/*
 * Exercises MainActivity's tab bar, title, sliding side menu, navigation entries and double-Back
 * exit, plus the title and back button of two plain screens. Touch gestures go through drag(),
 * which sends DOWN, an optional MOVE and UP, then waits in real time while draining the main
 * looper, because the menu's slide is stepped from a background task. opens() checks navigation by
 * the activity start request each click produces.
 */
package com.telbevo.hurubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.hurubra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A field initializer, so each test method gets its own fully set up activity.
	 */
	MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void tabsMenuAndBack() throws Exception {
		assertTrue(a.iv_one.isSelected());
		a.findViewById(R.id.main_three_ly).performClick();
		assertEquals(2, a.mPager.getCurrentItem());
		assertTrue(a.tv_three.isSelected() && !a.iv_one.isSelected());
		assertEquals(a.getString(R.string.main_three), a.tv_title.getText().toString());
		assertEquals(View.GONE, a.main_iv_title.getVisibility());
		a.mPager.setCurrentItem(0); // a swipe back to the first page
		assertTrue(a.iv_one.isSelected() && !a.tv_three.isSelected());
		assertEquals(View.VISIBLE, a.main_iv_title.getVisibility());

		// The menu's width is the distance the main layout shifts left while the menu is open.
		int menu = a.rightLayout.getLayoutParams().width;
		tap(a.right_main);
		assertEquals(-menu, ((RelativeLayout.LayoutParams) a.mainLayout.getLayoutParams()).leftMargin);
		tap(a.right_main);
		assertEquals(0, ((RelativeLayout.LayoutParams) a.mainLayout.getLayoutParams()).leftMargin);
		drag(a.mainLayout, 100, 250); // rightward: the closed layout stays at rest
		assertEquals(0, ((RelativeLayout.LayoutParams) a.mainLayout.getLayoutParams()).leftMargin);
		// The move is three quarters of the menu width to the left; with a width of 400 it goes
		// from 300 to 0, 300 of 400, so the release completes the opening.
		drag(a.mainLayout, 300, 300 - menu * 3 / 4); // past half the menu: it finishes opening
		assertEquals(-menu, ((RelativeLayout.LayoutParams) a.mainLayout.getLayoutParams()).leftMargin);
		// Closes the menu again before its entries are clicked.
		tap(a.right_main);

		opens(R.id.right_ly_bule, BlueContectActivity.class);
		opens(R.id.right_ly_history, HistoryActivity.class);
		opens(R.id.right_ly_about, AboutActivity.class);
		opens(R.id.right_ly_drink, AlarmClockActivity.class);
		opens(R.id.ly_spa, SpaActivity.class);
		a.mPager.setCurrentItem(2);
		// Runs the tasks the page change posted before the third page's entries are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		opens(R.id.three_ly_achieve, AchieveActivity.class);
		opens(R.id.three_ly_introduce, IntroduceActivity.class);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast; the second, sent right after, finishes the
		// activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void plainScreensShowTitleAndGoBack() {
		for (Class<? extends Activity> c : new Class[] {AboutActivity.class, SpaActivity.class}) {
			Activity s = Robolectric.buildActivity(c).setup().get();
			// Title and back button ids differ per screen, so each is picked by the class.
			int title = c == AboutActivity.class ? R.id.tv_about_title : R.id.tv_spa_title;
			assertEquals(s.getString(c == AboutActivity.class ? R.string.right_about : R.string.spa),
					((TextView) s.findViewById(title)).getText().toString());
			s.findViewById(c == AboutActivity.class ? R.id.iv_about_back : R.id.iv_spa_back).performClick();
			assertTrue(s.isFinishing());
		}
	}

	private void tap(View v) throws Exception {
		// Equal start and end points send no MOVE, only DOWN and UP at the same place.
		drag(v, 10, 10);
	}

	private void drag(View v, float from, float to) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		if (from != to) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
		// About one second of real time in 20 ms rounds, each draining what the background task
		// posted.
		for (int i = 0; i < 50; i++) { // the menu slides in steps published from a background task
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void opens(int id, Class<?> screen) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the earliest unchecked start request, so an extra start
		// from one click would be read by the next check.
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
