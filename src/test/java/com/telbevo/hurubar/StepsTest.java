/*
 * Tests the steps tab (Fragment_two), AchieveActivity, IntroduceActivity and HistoryActivity
 * against FakeDevice. Each test first builds the device's data: day() encodes a 0x52 daily record
 * and answer(0x51, hi, lo) sends a live step count, both delivered through the app's notification
 * callback. Screens are then built with Robolectric, settle() lets java.util.Timer threads run and
 * drains what they posted, and results are read from view texts and, through the reflective get(),
 * from private fields of the custom views.
 */
package com.telbevo.hurubar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.fragment.Fragment_two;
import com.telbevo.hurubra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {
	/**
	 * Created per test before any activity, so the service binding and connection interceptor are
	 * in place when the app starts.
	 */
	FakeDevice d = new FakeDevice();
	Fragment_two f;

	/** The device's 0x52 answer for the day `back` days ago; the slots not given are 0. */
	void day(int back, int... slots) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -back);
		// 28 bytes: the 0x52 tag, year since 2000, month, day, then 12 two-byte slots.
		int[] a = new int[28];
		a[0] = 0x52;
		a[1] = c.get(Calendar.YEAR) - 2000;
		a[2] = c.get(Calendar.MONTH) + 1;
		a[3] = c.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < slots.length; i++) {
			// Each slot is sent high byte first; 1000 becomes 0x03, 0xE8.
			a[4 + 2 * i] = slots[i] >> 8;
			a[5 + 2 * i] = slots[i] & 0xff;
		}
		d.answer(a);
	}

	static String date(int back, String form) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -back);
		return new SimpleDateFormat(form).format(c.getTime());
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field x = o.getClass().getDeclaredField(name);
		x.setAccessible(true);
		return x.get(o);
	}

	/** java.util.Timer tasks run on their own threads: give them time, then run what they posted. */
	static void settle() throws InterruptedException {
		// 30 rounds: about 1.5 s of real time and 1.5 s of looper time.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Starts the app, taps the steps tab and runs its first load (posted 500 ms after the view). */
	void openSteps() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		f = (Fragment_two) a.fragments[1];
		a.findViewById(R.id.main_two_ly).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	String t(int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(' ').append(((TextView) f.getView().findViewById(id)).getText());
		// substring(1) drops the leading space, so at least one id must be given.
		return s.substring(1);
	}

	void tap(int id) {
		f.getView().findViewById(id).performClick();
	}

	int ring() throws Exception {
		return (Integer) get(get(f, "jibuviewYuan"), "angel");
	}

	int[] bars() throws Exception {
		return (int[]) get(get(f, "jibuview"), "bs_f");
	}

	boolean wrote(int... bytes) {
		// Only two-byte writes can match, since Arrays.equals also compares lengths.
		for (byte[] w : d.writes())
			if (Arrays.equals(w, new byte[] {(byte) bytes[0], (byte) bytes[1]}))
				return true;
		return false;
	}

	static final int NUM = R.id.tvNumber, STEPS = R.id.TwotvBushu, CAL = R.id.TwotvCal, KM = R.id.TwotvLucheng;

	@Test
	public void stepsTabShowsDaysMetricsLiveCountAndSync() throws Exception {
		d.connect();
		// Yesterday's record of 1000 + 250 = 1250 steps, sent before the screen exists.
		day(1, 1000, 250);
		d.answer(0x51, 0x04, 0xD2); // live count 1234
		d.clearWrites();
		openSteps();
		// Opening the tab asks for the live count at once; the 0x52 request comes only after the
		// Timer has run in settle().
		assertTrue(wrote(0x51, 0x01) && !wrote(0x52, 0x01));
		settle();
		assertTrue(wrote(0x52, 0x01));
		// Today has no record, so the live 1234 is shown; both calorie figures in this test equal
		// steps × 0.11 (1234 gives 135.74, 1250 gives 137.50).
		assertEquals(date(0, "MM月dd日") + " 1234 1234步 135.74卡路里 0.09公里", t(R.id.tv_riqi, NUM, STEPS, CAL, KM));
		// Ring angles here equal steps × 360 / 5000 cut to an integer: 1234 gives 88.8, asserted
		// as 88; 1250 gives 90 and 2000 gives 144.
		assertEquals(88, ring());
		tap(R.id.TwolyCal);
		assertEquals("消耗 135.74 目标5000", t(R.id.tvType, NUM, R.id.tvBar));
		tap(R.id.TwolyLucheng);
		assertEquals("路程 0.09 目标5000", t(R.id.tvType, NUM, R.id.tvBar)); // 1234 steps of 70 cm
		tap(R.id.ivLeft);
		tap(R.id.TwolyCal);
		assertEquals("137.50 1250步", t(NUM, STEPS)); // a past day with calories chosen
		tap(R.id.ivRight);
		tap(R.id.TwolyBushu);
		tap(R.id.ivRight);
		// Moving right from today stays on today and shows this toast.
		assertEquals("已是最新日期！", ShadowToast.getTextOfLatestToast());

		tap(R.id.ivLeft);
		assertEquals(date(1, "MM月dd日") + " 1250 1250步 最高：1000步", t(R.id.tv_riqi, NUM, STEPS, R.id.tv_max));
		assertEquals(90, ring());
		assertArrayEquals(new int[] {1000, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, bars());
		tap(R.id.ivLeft);
		// Two days back has no record: zeros, no bar array and an empty ring.
		assertEquals("0 0步 0.00卡路里 0.00公里", t(NUM, STEPS, CAL, KM));
		assertNull(bars());
		assertEquals(0, ring());
		tap(R.id.ivRight);
		tap(R.id.ivRight);

		d.answer(0x51, 0x07, 0xD0); // 2000
		assertEquals("2000 2000步", t(NUM, STEPS));
		assertEquals(144, ring());
		// The new record replaces the bars and the maximum while the number keeps the live 2000.
		day(0, 300, 3000); // synchronization_over reloads the shown day
		assertArrayEquals(new int[] {300, 3000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, bars());
		assertEquals("2000 最高：3000步", t(NUM, R.id.tv_max));
	}

	@Test
	public void ringAngleFollowsTheGoal() throws Exception {
		d.connect();
		day(0, 2000, 500);
		openSteps();
		// 2500 × 360 / 5000 = 180, and the timed load in settle() leaves it unchanged.
		assertEquals(180, ring()); // as first built: 2500 of 5000
		settle();
		assertEquals(180, ring());
		d.answer(0x51, 0x17, 0x70); // 6000: past the goal
		// 6000 exceeds 5000 and the angle stops at 360; a live 0 then gives 0.
		assertEquals(360, ring());
		d.answer(0x51, 0, 0);
		assertEquals(0, ring());
		d.answer(0x51, 0, 100); // the live count starts again below the day's 2500
		tap(R.id.TwolyBushu);
		tap(R.id.TwolyBushu);
		// 2500 + 100 = 2600, the same after the second tap on the steps metric.
		assertEquals("2600", t(NUM)); // added on top once
		tap(R.id.TwolyLucheng);
		assertEquals("0.18", t(NUM)); // 2600 steps of 70 cm
	}

	@Test
	public void stepsPageHiddenBeforeItsLoadLoadsWhenShownAgain() throws Exception {
		// With false the tab is left before its posted load and never shown again, so the date
		// stays empty; with true the return to the tab loads it.
		for (boolean again : new boolean[] {false, true}) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			f = (Fragment_two) c.get().fragments[1];
			c.get().findViewById(R.id.main_two_ly).performClick();
			c.get().findViewById(R.id.main_three_ly).performClick(); // within the 500 ms
			if (again) c.get().findViewById(R.id.main_two_ly).performClick();
			settle();
			assertEquals(again ? date(0, "MM月dd日") : "", t(R.id.tv_riqi));
			c.pause().stop().destroy();
		}
	}

	@Test
	public void hintTextBands() {
		openSteps();
		// Band edges: below 1000, 1000 to 1999, 2000 to 4999, 5000 to 9999, and 10000 up; -1 falls
		// in the first band.
		int[] at = {-1, 999, 1000, 1999, 2000, 4999, 5000, 9999, 10000};
		int[] band = {R.string.fragment_warm_one, R.string.fragment_warm_one, R.string.fragment_warm_two,
				R.string.fragment_warm_two, R.string.fragment_warm_three, R.string.fragment_warm_three,
				R.string.fragment_warm_four, R.string.fragment_warm_four, R.string.fragment_warm_five};
		for (int i = 0; i < at.length; i++) {
			f.SetTextWarm(at[i]);
			assertEquals("\uFFFC" + f.getString(band[i]), t(R.id.textView1));
		}
		Spanned s = (Spanned) ((TextView) f.getView().findViewById(R.id.textView1)).getText();
		ImageSpan img = s.getSpans(0, 1, ImageSpan.class)[0];
		assertEquals(R.drawable.step_warm, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void achieveShowsTodayConnectionTimeAndBestDay() throws Exception {
		d.connect();
		day(0, 3000);
		day(40, 8000, 1000);
		day(50, 500);
		// ContectTimeStart is static on the application; moving it back makes the link appear to
		// have started earlier.
		HuruBarApplication.ContectTimeStart -= 3723000; // linked 1 h 2 min 3 s ago
		ActivityController<AchieveActivity> c = Robolectric.buildActivity(AchieveActivity.class).setup();
		Activity a = c.get();
		settle();
		HuruBarApplication.ContectTimeStart -= 60000; // the shown time keeps running while linked
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[] ids = {R.id.tvContectTime, R.id.atv_bushu, R.id.atv_lucheng, R.id.atv_pingjun, R.id.tvHightbushu, R.id.tvHight,
				R.id.tv_year, R.id.tv_month};
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(((TextView) a.findViewById(id)).getText()).append(' ');
		// The best day is day 40 with 8000 + 1000 = 9000 steps, so its year and month are shown,
		// and day 50's 500 loses. The seconds digit is left open because settle() lets real time
		// pass.
		assertTrue(s.toString(), s.toString().matches("01:03:0\\d 3000 0.21 0.20 9000 "
				+ date(40, "yyyy年MM月 yyyy MM月 ")));
		// Restart and resume bring the screen up a second time before it is destroyed.
		c.pause().stop().restart().resume().pause().stop().destroy(); // a return to the screen, then Back
		TextView time = a.findViewById(R.id.tvContectTime);
		String shown = time.getText().toString();
		HuruBarApplication.ContectTimeStart -= 60000;
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With ContectTimeStart moved again and two looper seconds passed, an unchanged text shows
		// that no update ran after destroy.
		assertEquals(shown, time.getText().toString()); // no ticker outlives the screen
	}

	@Test
	public void introduceShowsFourTextsWithPictures() {
		Activity a = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		int[] ids = {R.id.tv_introduce, R.id.tv_introduce_one, R.id.tv_introduce_three, R.id.tv_introduce_six};
		int[][] texts = {{R.string.introduce_one_o, R.string.introduce_one_two, R.string.introduce_one_three},
				{R.string.introduce_one_four, R.string.introduce_one_five}, {R.string.introduce_three_o, R.string.introduce_three_t},
				{R.string.introduce_six, R.string.introduce_six_o}};
		int[][] pics = {{R.drawable.introduce_one, R.drawable.introduce_two}, {R.drawable.introduce_three},
				{R.drawable.introduce_four}, {R.drawable.introduce_two}};
		for (int i = 0; i < 4; i++) {
			Spanned s = (Spanned) ((TextView) a.findViewById(ids[i])).getText();
			StringBuilder want = new StringBuilder();
			ImageSpan[] img = s.getSpans(0, s.length(), ImageSpan.class);
			for (int j = 0; j < texts[i].length; j++) {
				want.append(j == 0 ? "" : "\uFFFC").append(a.getString(texts[i][j]));
				if (j > 0)
					assertEquals(pics[i][j - 1], shadowOf(img[j - 1].getDrawable()).getCreatedFromResId());
			}
			assertEquals(want.toString(), s.toString());
		}
		a.findViewById(R.id.iv_intorduce_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void historyDrawsSevenDaysAndATouchedValue() throws Exception {
		d.connect();
		day(0, 4000, 2000);
		day(3, 1500);
		day(9, 9999);
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		SurfaceView v = h.drawline;
		// Seven days, oldest first: index 6 is today with 4000 + 2000 = 6000, index 3 is three
		// days ago, and the record nine days back falls outside.
		assertArrayEquals(new int[] {0, 0, 0, 1500, 0, 0, 6000}, (int[]) get(v, "dataValues"));
		String[] days = new String[7];
		for (int i = 0; i < 7; i++)
			days[i] = date(6 - i, "yyyy-MM-dd");
		assertArrayEquals(days, (String[]) get(v, "Time"));
		SurfaceHolder holder = v.getHolder();
		// The shadow's surface holder never creates a surface by itself, so its callbacks are
		// called here.
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder); // the surface comes up, as on the phone
		float[] p = ((float[][]) get(get(v, "bgxt"), "dian"))[6];
		long now = SystemClock.uptimeMillis();
		// The touch lands 3 px right of and 3 px above today's point; the asserts expect it to
		// pick point 6 and snap to that point's exact coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0] + 3, p[1] - 3, 0));
		Object dot = get(v, "setDian");
		assertEquals(6, get(dot, "z"));
		assertEquals(p[0] + " " + p[1], get(dot, "x") + " " + get(dot, "y"));
		// No assert follows; the pause gives that thread time to draw before the test ends.
		Thread.sleep(200); // the highlight with its value is drawn on the view's own thread
	}
}
