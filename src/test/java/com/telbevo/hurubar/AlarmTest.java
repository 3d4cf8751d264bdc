/*
 * Drives the alarm screens end to end under Robolectric. Alarms are added and edited through the
 * list and editor activities. The test then checks list rows, writes to a connected fake device,
 * toasts, scheduling through the shadow AlarmManager and the ringing screen. Helpers chain
 * activities by taking the intent each one started and building the next from it. The list is
 * paused while the editor runs and resumed afterwards so it reloads.
 */
package com.telbevo.hurubar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.hurubar.alarm.Alarm;
import com.telbevo.hurubar.alarm.Alarms;
import com.telbevo.hurubar.numberpi.NumberPicker;
import com.telbevo.hurubra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 14-16 (alarms). instrumentedPackages: the app's System.currentTimeMillis then follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbevo.hurubar")
public class AlarmTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Casts each int to a byte, so values above 127 can be written unsigned and compared with
	 * assertArrayEquals against raw writes.
	 */
	static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
		return r;
	}

	/**
	 * Runs every task already posted to the main looper, such as list reloads and toasts, without
	 * moving the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** August 2026: the 3rd is a Monday. */
	static long at(int day, int h, int m) {
		Calendar c = Calendar.getInstance();
		// clear() leaves no seconds or milliseconds from the current time, so results compare
		// exactly with trigger times.
		c.clear();
		c.set(2026, Calendar.AUGUST, day, h, m);
		return c.getTimeInMillis();
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if the last screen started is not the expected one. Building from the same
		// intent hands its extras to the new activity.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static ActivityController<AlarmClockActivity> openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.right_ly_drink).performClick();
		return next(main, AlarmClockActivity.class);
	}

	/** Opens AddAlarmActivity from the list (add button, or a tap on row "row"). */
	static AddAlarmActivity edit(ActivityController<AlarmClockActivity> list, int row) {
		ListView lv = list.get().findViewById(R.id.listAlarm);
		// A negative row means the add button; otherwise the row is clicked with its adapter id.
		if (row < 0) list.get().findViewById(R.id.btn_addAlarm).performClick();
		else lv.performItemClick(null, row, lv.getItemIdAtPosition(row));
		// The list is paused and stopped as it would be behind the editor; callers bring it back
		// with restart().resume() so it reloads.
		list.pause().stop();
		return next(list.get(), AddAlarmActivity.class).get();
	}

	static void add(ActivityController<AlarmClockActivity> list, int h, int m, int... clicks) {
		AddAlarmActivity a = edit(list, -1);
		for (int id : clicks) a.findViewById(id).performClick();
		((NumberPicker) a.findViewById(R.id.add_alarm_hour)).setValue(h);
		((NumberPicker) a.findViewById(R.id.add_alarm_min)).setValue(m);
		a.findViewById(R.id.add_alarm_save).performClick();
		// Saving must finish the editor.
		assertTrue(a.isFinishing());
		list.restart().resume();
		idle();
	}

	static String row(ListView lv, int i) {
		// getChildAt counts visible rows, so i must be on screen.
		View v = lv.getChildAt(i);
		return ((TextView) v.findViewById(R.id.timeDisplay)).getText() + " "
				+ ((TextView) v.findViewById(R.id.daysOfWeek)).getText();
	}

	@Test
	public void alarmListWritesSlotsTogglesDeletesAndHidesAddAtTen() {
		// 06:00 on the Monday, before either alarm is due.
		SystemClock.setCurrentTimeMillis(at(3, 6, 0));
		FakeDevice dev = new FakeDevice();
		dev.connect();
		ActivityController<AlarmClockActivity> list = openList();
		add(list, 7, 30, R.id.ly_everyday);
		add(list, 21, 5, R.id.ly_my, R.id.cbOne, R.id.cbThree);
		ListView lv = list.get().findViewById(R.id.listAlarm);
		assertEquals(2, lv.getCount());
		// Hours and minutes show two digits each, and repeat days are joined by a comma and a
		// space.
		assertEquals("07:30 每天", row(lv, 0));
		assertEquals("21:05 周一, 周三", row(lv, 1));

		dev.clearWrites();
		// Coming back to the list rewrites every slot, ten in all.
		list.pause().stop().restart().resume();
		List<byte[]> w = dev.writes();
		assertEquals(10, w.size());
		// Each write carries the slot, the hour and the minute, and ends with the same bits as
		// SetRepeat: 127 for every day, and 1 + 4 = 5 for Monday and Wednesday.
		assertArrayEquals(b(0x98, 0, 0, 7, 30, 10, 127), w.get(0));
		assertArrayEquals(b(0x98, 0, 1, 21, 5, 10, 5), w.get(1));
		// Slots without an alarm follow the set ones as zeros.
		for (int i = 2; i < 10; i++) assertArrayEquals(b(0x98, 0, i, 0, 0, 0, 0), w.get(i));

		// Thirty seconds before 07:00 puts 07:30 thirty and a half minutes away. The first tap
		// turns the alarm off and the second turns it back on; the toast drops the spare seconds.
		SystemClock.setCurrentTimeMillis(at(3, 7, 0) - 30000);
		for (String toast : new String[] { "7:30闹钟关闭", "闹钟将在30分钟后响起" }) {
			lv.getChildAt(0).findViewById(R.id.tgb_alarm).performClick();
			idle();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(Alarms.getAlarm(app.getContentResolver(), 1).enabled);

		// The delete button, once its dialog is confirmed, removes both alarms.
		list.get().findViewById(R.id.iv_alarm_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(0, lv.getCount());

		for (int i = 0; i < 10; i++) Alarms.addAlarm(app, new Alarm());
		assertNotNull(Alarms.getAlarm(app.getContentResolver(), 10));
		AlarmClockActivity full = openList().get();
		// At ten alarms the add button is gone and tvaddAlarm shows in its place.
		assertEquals(View.GONE, full.findViewById(R.id.btn_addAlarm).getVisibility());
		assertEquals(View.VISIBLE, full.findViewById(R.id.tvaddAlarm).getVisibility());
		lv = full.findViewById(R.id.listAlarm);
		lv.scrollListBy(5000); // the rows scrolled off are reused for the last alarms
		int last = lv.getLastVisiblePosition();
		int id = (int) lv.getItemIdAtPosition(last);
		// The switch on a reused row must act on the alarm that row now shows, found by its
		// adapter id.
		lv.getChildAt(last - lv.getFirstVisiblePosition()).findViewById(R.id.tgb_alarm).performClick();
		assertFalse(Alarms.getAlarm(app.getContentResolver(), id).enabled);
	}

	@Test
	public void editingKeepsRepeatModeAndUpdatesTheAlarm() {
		ActivityController<AlarmClockActivity> list = openList();
		// ly_week means Monday to Friday, as the final row text shows.
		add(list, 6, 0, R.id.ly_week);
		AddAlarmActivity a = edit(list, 0);
		// Reopening the alarm restores its repeat choice and its tick.
		assertTrue(a.findViewById(R.id.ly_week).isSelected());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_week).getVisibility());
		NumberPicker h = a.findViewById(R.id.add_alarm_hour);
		Canvas c = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		h.draw(c);
		// The hour picker draws its unit last, after the numbers.
		assertEquals("时", shadowOf(c).getDrawnTextEvent(shadowOf(c).getTextHistoryCount() - 1).text);
		assertEquals(6, h.getValue());
		h.setValue(8);
		a.findViewById(R.id.add_alarm_save).performClick();
		list.restart().resume();
		idle();
		// The second edit changes only the minutes and leaves by back, which still saves. The
		// single row reads 08:15, so editing never adds an alarm.
		a = edit(list, 0);
		((NumberPicker) a.findViewById(R.id.add_alarm_min)).setValue(15);
		a.onBackPressed();
		list.restart().resume();
		idle();
		ListView lv = list.get().findViewById(R.id.listAlarm);
		assertEquals(1, lv.getCount());
		assertEquals("08:15 周一, 周二, 周三, 周四, 周五", row(lv, 0));
	}

	@Test
	public void dueAlarmShowsAlarmActivityUntilConfirmed() {
		// 07:00 on the Monday; the new alarm has no repeat days.
		SystemClock.setCurrentTimeMillis(at(3, 7, 0));
		FakeDevice dev = new FakeDevice();
		dev.connect();
		Alarm alarm = new Alarm();
		alarm.hour = 7;
		alarm.minutes = 30;
		alarm.label = "起床";
		Alarms.addAlarm(app, alarm);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due = am.peekNextScheduledAlarm();
		assertEquals(at(3, 7, 30), due.triggerAtTime);
		// The clock is moved to the trigger before the alarm fires, so the app sees it as due.
		ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
		am.fireAlarm(due);
		idle();
		// After firing, the next trigger is 07:30 the following day.
		assertEquals(at(4, 7, 30), am.peekNextScheduledAlarm().triggerAtTime);

		// The ringing screen is started from the application context, so the test looks for it
		// there.
		Intent shown = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
		AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
		assertEquals("起床", ((TextView) a.findViewById(R.id.tv_remark)).getText().toString());
		ShadowVibrator v = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(v.isVibrating());
		// A full back press leaves the ringing screen open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		dev.clearWrites();
		// Confirming sends one write to the device, stops the vibration and finishes the screen.
		a.findViewById(R.id.btn_ensure).performClick();
		assertArrayEquals(b(0x62, 0xC0, 0x01), dev.writes().get(0));
		assertFalse(v.isVibrating());
		assertTrue(a.isFinishing());

		// The same intent vibrates again; destroying the screen without confirming must also stop
		// the vibration.
		ActivityController<AlarmActivity> again = Robolectric.buildActivity(AlarmActivity.class, shown).setup();
		assertTrue(v.isVibrating());
		again.pause().stop().destroy(); // closed without the confirm button
		assertFalse(v.isVibrating());

		// Disabling the only alarm leaves nothing scheduled.
		Alarms.enableAlarm(app, alarm.id, false);
		assertNull(am.peekNextScheduledAlarm());
	}

	static long calc(int h, int m, int days) {
		// days holds the repeat bits, with bit 0 for Monday, as in SetRepeat.
		return Alarms.calculateAlarm(h, m, new Alarm.DaysOfWeek(days)).getTimeInMillis();
	}

	@Test
	public void calculateAlarmTakesTheNextSetDayOrTheNextTime() {
		// Now is 08:00 on the Monday; each case gives the next time that matches.
		SystemClock.setCurrentTimeMillis(at(3, 8, 0));
		// No repeat days and 09:00 still ahead: today.
		assertEquals(at(3, 9, 0), calc(9, 0, 0));
		// A time equal to now counts as passed, so the next day.
		assertEquals(at(4, 8, 0), calc(8, 0, 0));
		assertEquals(at(4, 7, 59), calc(7, 59, 0));
		// Today is Monday and 09:00 is still ahead, so today.
		assertEquals(at(3, 9, 0), calc(9, 0, 1));
		// Monday 07:00 has passed, so a week on.
		assertEquals(at(10, 7, 0), calc(7, 0, 1));
		// 4 is Wednesday, two days on; 64 below is Sunday, six days on.
		assertEquals(at(5, 7, 0), calc(7, 0, 4));
		assertEquals(at(9, 7, 0), calc(7, 0, 64));
	}

	/**
	 * Under English resources the day names stay Chinese, and SetRepeat bits do not depend on the
	 * language.
	 */
	@Test
	@Config(qualifiers = "en")
	public void daysOfWeekTextGivesSetRepeatBitsInAnyLanguage() {
		AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
		Alarm a = new Alarm();
		// With no days set, true gives 一律不, false gives an empty string, and SetRepeat gives 0.
		assertEquals("一律不", a.daysOfWeek.toString(list, true));
		assertEquals("", a.daysOfWeek.toString(list, false));
		assertEquals(0, list.SetRepeat(a));
		a.daysOfWeek.set(0, true);
		a.daysOfWeek.set(2, true);
		assertEquals("周一, 周三", a.daysOfWeek.toString(list, false));
		assertEquals(5, list.SetRepeat(a));
		a.daysOfWeek.set(2, false);
		a.daysOfWeek.set(6, true);
		// Monday plus Sunday is 1 + 64.
		assertEquals(65, list.SetRepeat(a));
		for (int d = 0; d < 7; d++) a.daysOfWeek.set(d, true);
		assertEquals("每天", a.daysOfWeek.toString(list, false));
		assertEquals(127, list.SetRepeat(a));
	}
}
