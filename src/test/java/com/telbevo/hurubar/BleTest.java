/*
 * Checks the Bluetooth link through the main screen and the device screen against a FakeDevice.
 * Writes are read back as hex text. Device answers are fed in, and their effects are read from
 * views, preferences, broadcasts and the step database. waitFor covers the steps the app runs on
 * its own threads, polling the main looper until a condition holds.
 */
package com.telbevo.hurubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.sql.step_timeDB;
import com.telbevo.hurubar.util.Contants;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
	HuruBarApplication app = (HuruBarApplication) RuntimeEnvironment.getApplication();
	FakeDevice d = new FakeDevice();
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	static final String OTHER = "00:11:22:AA:BB:DD";

	MainActivity start() {
		// The LE feature must be set before MainActivity is built.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Idles the main looper until c holds, giving the app's own threads time to post. */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Up to 300 rounds of 10 ms, about three seconds; the final assert fails if the condition
		// never held.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			FakeDevice.idle();
		}
		assertTrue(c.getAsBoolean());
	}

	/** Every write since the last clearWrites, as hex, e.g. "21 00,13 00". */
	String writes() {
		StringBuilder s = new StringBuilder();
		for (byte[] w : d.writes()) {
			for (byte b : w) s.append(String.format("%02x ", b & 0xff));
			// The space after each write's last byte becomes a comma. The method also clears, so
			// each call returns only what came after the previous call.
			s.setCharAt(s.length() - 1, ',');
		}
		d.clearWrites();
		return s.toString();
	}

	int icon(View fragment, int id) {
		// The resource id the icon was created from, compared against R.drawable values.
		return shadowOf(((ImageView) fragment.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sitReminderWritesOnlyWhileConnected() {
		MainActivity a = start();
		View sit = a.findViewById(R.id.cb_sit);
		sit.performClick();
		// While not connected, the tap only shows a toast and nothing is written.
		assertEquals(a.getString(R.string.pl_con_blue), ShadowToast.getTextOfLatestToast());
		assertEquals("", writes());
		d.connect();
		// Drops the writes sent as the link comes up.
		writes();
		sit.performClick();
		sit.performClick();
		assertEquals("99 01,99 1e 00 00 17 3b,", writes()); // the first tap, refused, checked it
	}

	@Test
	public void scanListsEachDeviceOnceAndBindsTheTappedOne() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.right_ly_bule).performClick();
		BlueContectActivity b = Robolectric.buildActivity(BlueContectActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		b.findViewById(R.id.iv_search).performClick();
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The bound address arrives twice but is listed once, giving two rows.
		for (String address : new String[] {FakeDevice.ADDRESS, OTHER, FakeDevice.ADDRESS}) {
			scan.onLeScan(adapter.getRemoteDevice(address), -60, new byte[0]);
		}
		FakeDevice.idle();
		ListView list = b.findViewById(R.id.list_device);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(OTHER, ((TextView) row.findViewById(R.id.tv_device_address)).getText().toString());
		b.findViewById(R.id.iv_search).performClick(); // a second search starts from an empty list
		assertEquals(0, list.getCount());
		scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(adapter.getRemoteDevice(FakeDevice.ADDRESS), -60, new byte[0]);
		FakeDevice.idle();

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Binding runs off the main thread; the progress dialog shows it has begun.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog wait = ShadowDialog.getLatestDialog();
		// Binding saves the address and stops the scan. Once connected, the wait dialog is closed
		// and the name and tick are shown.
		assertEquals(FakeDevice.ADDRESS, SPUtils.get(b, "device_address", ""));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		TextView name = b.findViewById(R.id.tv_connect_name);
		assertEquals(Contants.BuleName + FakeDevice.ADDRESS, name.getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_connect_checked).getVisibility());
		assertFalse(wait.isShowing());
		// The writes after connecting hold this run, in this order.
		assertTrue(writes().contains("21 00,13 00,51 01,61 00,"));

		b.findViewById(R.id.iv_search).performClick();
		assertEquals("请先解绑设备再重新搜索", ShadowToast.getTextOfLatestToast());
		// Unbinding clears the name, hides the tick, saves an empty address and drops
		// app.right_ble.
		b.findViewById(R.id.tv_cancle_connect).performClick();
		FakeDevice.idle();
		assertEquals("", name.getText().toString().trim());
		assertEquals(View.INVISIBLE, b.findViewById(R.id.iv_connect_checked).getVisibility());
		assertEquals("", SPUtils.get(b, "device_address", "x"));
		assertNull(app.right_ble);
		// With the adapter off, a search only shows a toast and no scan starts.
		shadowOf(adapter).setEnabled(false);
		b.findViewById(R.id.iv_search).performClick();
		assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void linkReconnectsAtStartAndShowsAnswersAndDrops() throws Exception {
		// A saved address makes MainActivity connect at start, without the device screen.
		SPUtils.put(app, "device_address", FakeDevice.ADDRESS);
		MainActivity a = start();
		waitFor(() -> a.getString(R.string.tv_contected).equals(app.isContect));
		View one = a.fragments[0].getView();
		assertEquals(R.drawable.bluetooth, icon(one, R.id.main_blue_connect));
		// A battery answer of 60 shows as-is in the text, while the icon drops to the 40 step.
		d.answer(0x13, 60);
		assertEquals("60%", ((TextView) one.findViewById(R.id.tv_main_one_battery)).getText().toString());
		assertEquals(R.drawable.battery_alt_40, icon(one, R.id.main_one_battery));
		// Every 0x61 answer is stored as hex pairs joined by dashes, lead byte included. Its fifth
		// byte, 0x1e, also sets seek_bar_str to 30.
		d.answer(0x61, 0x01, 0x02, 0x05, 0x1e, 0x00, 0x01, 0x00, 0x03);
		assertEquals("61-01-02-05-1e-00-01-00-03", SPUtils.get(app, "0x61", ""));
		assertEquals(30, SPUtils.get(app, "seek_bar_str", 0));

		// A drop resets the icons and the state text, and stores 0 in right_electric.
		d.disconnect();
		assertEquals(R.drawable.bluetooth_off, icon(one, R.id.main_blue_connect));
		assertEquals(R.drawable.battery_alt_0, icon(one, R.id.main_one_battery));
		assertEquals(a.getString(R.string.tv_contect), app.isContect);
		assertEquals(0, SPUtils.get(app, "right_electric", -1));
		writes();
		// Writes made while not connected are dropped.
		app.Write_ble(0x51, 0x01);
		assertEquals("", writes());
		// the app keeps asking for the saved device; it links again when the device is back
		waitFor(() -> !shadowOf(d.gatt).isClosed());
		d.connect();
		assertEquals(a.getString(R.string.tv_contected), app.isContect);
	}

	@Test
	public void answerRules() {
		d.connect();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		sent.clear();
		d.answer(0x61, 0x0a, 0xff);
		assertEquals("61-0a-ff", SPUtils.get(app, "0x61", ""));
		// Two bytes are read high first: 0x01, 0x02 give 1 × 256 + 2 = 258.
		d.answer(0x51, 0x01, 0x02);
		assertEquals("258", SPUtils.get(app, "step_number", ""));
		// The first three bytes pick the day queried below. Twelve high-low pairs then fill
		// columns 1 to 12, so the first pair (0, 1) gives 1 and the last pair (1, 0) gives 256.
		d.answer(0x52, 24, 3, 5, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 1, 0);
		d.answer(0x77, 1);
		// Only the 0x61, step and end-of-sync answers broadcast, in that order; the 0x52 record
		// sends none.
		assertEquals("[0x61, step_number, synchronization_over]", actions(sent));
		Cursor day = new step_timeDB(app).queryDay(app, "2024-03-05");
		assertTrue(day.moveToFirst());
		assertEquals(1, day.getInt(1));
		assertEquals(256, day.getInt(12));
		day.close();
	}

	static String actions(List<Intent> sent) {
		StringBuilder s = new StringBuilder();
		// Joins the actions with a comma and a space, inside brackets.
		for (Intent i : sent) s.append(s.length() == 0 ? "" : ", ").append(i.getAction());
		return "[" + s + "]";
	}
}
