/*
 * Drives the control page of MainActivity against a connected FakeDevice: channels, the mode
 * wheel, minutes, strength, and start or stop. sent() reduces the device writes to decimal text
 * and clears them, so each check sees only what the last action sent. Touches go through real
 * MotionEvents on the wheel and the seek bar. Tab switches scroll the pager frame by frame, so
 * pages really are dropped and rebuilt.
 */
package com.telbevo.hurubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	MainActivity a;
	FakeDevice dev;

	@Before
	public void open() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		dev = new FakeDevice();
		dev.connect();
		// Reads and drops the writes from connecting.
		sent();
	}

	@Test
	public void channelModeMinutesStrengthStartStop() {
		assertEquals(R.drawable.bluetooth, res(R.id.main_blue_connect));
		click(R.id.left_bar);
		// Position 3, the fourth child, is sent below as mode 4.
		tapMode(3);
		assertEquals("", sent()); // stopped: choices are only stored
		assertTrue(((AnimationDrawable) ((ImageView) v(R.id.main_tuituishang_image)).getDrawable()).isRunning());
		click(R.id.center_iv);
		// Start sends one write per channel, with the chosen channel last carrying mode, minutes
		// and strength (here 4, 15 and 50). The next switches show left as 128, right as 64 and
		// middle as 192.
		assertEquals("98 64 1,98 192 1,98 128 4 15 50,", sent());
		assertEquals(R.drawable.main_circle_start, res(R.id.center_iv));
		click(R.id.right_bar);
		assertEquals("98 128 1,98 192 1,98 64 4 15 50,", sent());
		click(R.id.middle_bar);
		assertEquals("98 128 1,98 64 1,98 192 4 15 50,", sent());
		turn(-60); // the second mode comes to the top
		// The mode byte is the position plus one, so child 1 sends 2.
		assertEquals("98 128 1,98 64 1,98 192 2 15 50,", sent());
		click(R.id.time_add);
		assertEquals("98 128 1,98 64 1,98 192 2 16 50,", sent());
		SeekBar s = (SeekBar) v(R.id.seek_bar_str);
		// A drag from the middle to 80 % of the width gives one 0x63 write for the middle channel,
		// carrying the new progress.
		finger(s, s.getWidth() / 2f, 5, s.getWidth() * .8f, 5, s.getWidth() * .8f, 5);
		int p = s.getProgress();
		assertTrue(p > 60);
		assertEquals("99 192 1 " + p + ",", sent());

		View old = v(R.id.tv_time);
		tab(R.id.main_three_ly); // the control page is dropped and built again
		tab(R.id.main_one_ly);
		assertTrue(old != v(R.id.tv_time));
		// The rebuilt page restores the channel, minutes, strength, mode animation and start icon
		// from what was stored.
		assertTrue(v(R.id.middle_bar).isSelected() && !v(R.id.left_bar).isSelected());
		assertEquals("16:00", ((TextView) v(R.id.tv_time)).getText().toString());
		assertEquals(p, ((SeekBar) v(R.id.seek_bar_str)).getProgress());
		assertTrue(((ImageView) v(R.id.main_xuanxuanting_image)).getDrawable() instanceof AnimationDrawable);
		assertEquals(R.drawable.main_circle_start, res(R.id.center_iv));
		// Stop sends 1 to each channel, stores btn_start as false and shows the pause icon.
		click(R.id.center_iv);
		assertEquals("98 128 1,98 192 1,98 64 1,", sent());
		assertEquals(false, SPUtils.get(a, "btn_start", true));
		assertEquals(R.drawable.main_circle_pause, res(R.id.center_iv));
		click(R.id.center_iv); // starts again
		assertEquals("98 128 1,98 64 1,98 192 2 16 " + p + ",", sent());

		// Battery levels and their icons, in pairs; 25 shows the 20 step.
		int[] icons = {0, R.drawable.battery_alt_0, 25, R.drawable.battery_alt_20, 100, R.drawable.battery_alt_100};
		for (int i = 0; i < 6; i += 2) {
			dev.answer(0x13, icons[i]);
			assertEquals(icons[i] + "%", ((TextView) v(R.id.tv_main_one_battery)).getText().toString());
			assertEquals(icons[i + 1], res(R.id.main_one_battery));
		}
		dev.disconnect();
		assertEquals(R.drawable.battery_alt_0, res(R.id.main_one_battery));
		assertEquals(R.drawable.bluetooth_off, res(R.id.main_blue_connect));
	}

	@Test
	public void minutesStayWithinOneToSixty() {
		// Fifteen presses from the default 15 reach 1 on the fourteenth press; the fifteenth is
		// refused with a toast.
		for (int i = 0; i < 15; i++) click(R.id.time_down);
		assertTrue(ShadowToast.showedToast("已经是最小时间，不能再减少！"));
		assertEquals("01:00", ((TextView) v(R.id.tv_time)).getText().toString());
		assertEquals(1, SPUtils.get(a, "time", 0));
		assertEquals("", sent()); // stopped: only stored
		click(R.id.center_iv);
		sent();
		// From 1, 59 presses reach 60 and the sixtieth is refused. While running, every press,
		// refused or not, resends all three channels, so 60 is sent twice.
		for (int i = 0; i < 60; i++) click(R.id.time_add);
		assertTrue(ShadowToast.showedToast("已经是最大时间，不能再增加！"));
		assertEquals("60:00", ((TextView) v(R.id.tv_time)).getText().toString());
		assertEquals(60, SPUtils.get(a, "time", 0));
		assertTrue(sent().endsWith("98 192 0 59 50,98 128 1,98 64 1,98 192 0 60 50,98 128 1,98 64 1,98 192 0 60 50,"));
	}

	@Test
	public void modeSixCyclesEveryTwelveSecondsUntilTheMinutesAreUsed() {
		// Thirteen presses leave two minutes, and position 5 is mode 6.
		for (int i = 0; i < 13; i++) click(R.id.time_down);
		tapMode(5);
		click(R.id.center_iv);
		click(R.id.left_bar); // a new channel restarts the one cycle
		String modes = "";
		// Collects the mode byte of each five-byte write, then lets 12 s pass.
		for (int t = 0; t <= 12; t++) {
			for (String w : sent().split(",")) {
				if (w.split(" ").length == 5) modes += w.split(" ")[2];
			}
			shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
		}
		// After the two opening 1s, the mode steps every 12 s from 2 to 6 and starts over at 2.
		// Ten steps use up the two minutes.
		assertEquals("112345623456", modes);
		assertEquals(false, SPUtils.get(a, "btn_start", true));
		assertEquals(R.drawable.main_circle_pause, res(R.id.center_iv));
		click(R.id.center_iv); // the next tap starts again with mode 1
		assertEquals("98 64 1,98 192 1,98 128 1 2 50,", sent());
		shadowOf(Looper.getMainLooper()).idleFor(72, TimeUnit.SECONDS);
		click(R.id.time_down); // one minute, below the 72 s used: it counts from the change
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals(false, SPUtils.get(a, "btn_start", true));
	}

	@Test
	public void stepsTabWarnsWhileStartedAndDeviceSettingsAreRead() {
		click(R.id.center_iv);
		// Each round opens the steps tab while running. Cancel closes the dialog and sends
		// nothing; confirm stops all three channels.
		for (int b : new int[] {R.id.btn_cancle, R.id.btn_con}) {
			tab(R.id.main_one_ly);
			sent();
			tab(R.id.main_two_ly);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(b).performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(b == R.id.btn_con ? "98 128 1,98 192 1,98 64 1," : "", sent());
		}
		assertEquals(false, SPUtils.get(a, "btn_start", true));
		assertEquals(R.drawable.main_circle_pause, res(R.id.center_iv));
		tab(R.id.main_one_ly);
		click(R.id.center_iv); // the stopped button starts
		assertEquals("98 128 1,98 64 1,98 192 0 15 50,", sent());

		dev.answer(0x61, 0, 0, 0); // the device says nothing runs
		assertEquals("61-00-00-00", SPUtils.get(a, "0x61", ""));
		assertEquals(false, SPUtils.get(a, "btn_start", true));
		assertEquals(R.drawable.main_circle_pause, res(R.id.center_iv));
		// The longer answer sets cbStart, sets setChecked to 3 and sets the strength to 0x1e,
		// which is 30.
		dev.answer(0x61, 0, 0, 5, 0x1e, 0, 1, 0, 3);
		assertEquals(true, SPUtils.get(a, "cbStart", false));
		assertEquals(3, SPUtils.get(a, "setChecked", 0));
		assertEquals(30, SPUtils.get(a, "seek_bar_str", 0));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	int res(int id) {
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		v(id).performClick();
		idle();
	}

	/** A tab pressed, and its page slid into place (the pager scrolls as frames are drawn). */
	void tab(int id) {
		v(id).performClick();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			// computeScroll moves the pager one step along its scroll.
			a.mPager.computeScroll();
		}
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The 0x62 and 0x63 writes since last asked, each as its bytes and a comma (other tabs send their own). */
	String sent() {
		idle();
		String s = "";
		for (byte[] w : dev.writes()) {
			// 98 and 99 are 0x62 and 0x63; both are under 128, so the signed byte compares
			// directly.
			if (w[0] != 98 && w[0] != 99) continue;
			// & 0xff prints bytes above 127, such as 192, unsigned.
			for (int i = 0; i < w.length; i++) s += (i > 0 ? " " : "") + (w[i] & 0xff);
			s += ",";
		}
		dev.clearWrites();
		return s;
	}

	/** A finger going down at the first point, through the others, up at the last. */
	void finger(View to, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the down, the last pair the up and any others moves; two equal
			// points make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each point comes 20 ms after the one before, since i steps by 2.
			to.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
		}
		idle();
	}

	void tapMode(int position) {
		View m = ((ViewGroup) v(R.id.id_menulayout)).getChildAt(position);
		// The child's centre in the wheel's own coordinates, which is where CircleLayout
		// hit-tests.
		float x = m.getLeft() + m.getWidth() / 2f, y = m.getTop() + m.getHeight() / 2f;
		finger(v(R.id.id_menulayout), x, y, x, y);
	}

	/** Turns the wheel by a finger on its ring, clockwise for positive degrees. */
	void turn(int degrees) {
		float h = v(R.id.id_menulayout).getWidth() / 2f;
		float[] xy = new float[20];
		for (int i = 0; i < 10; i++) {
			// Ten points run from the top to the given angle in nine equal steps, on a ring at 0.7
			// of the half width.
			double r = Math.toRadians(degrees * i / 9.0);
			xy[2 * i] = h + h * .7f * (float) Math.sin(r);
			xy[2 * i + 1] = h - h * .7f * (float) Math.cos(r);
		}
		finger(v(R.id.id_menulayout), xy);
	}
}
