/*
 * Plays the massage device's part over Robolectric's Bluetooth shadows and serves a real
 * R_BluetoothLeService to the app's bind. When the app opens a GATT link to ADDRESS, the
 * interceptor set up in the constructor keeps that link and the app's callback, then accept()
 * completes it. connect(), answer() and disconnect() drive the device, and each ends by draining
 * the main looper; writes() exposes what the app sent.
 */
package com.telbevo.hurubar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.ble.R_BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test stand-in for the massage device (Robolectric's Bluetooth shadows) and for the platform's
 * part of binding R_BluetoothLeService. While "on" it accepts every connection the app opens.
 */
public class FakeDevice {
	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	final HuruBarApplication app = (HuruBarApplication) RuntimeEnvironment.getApplication();
	final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	/**
	 * Each value the app wrote, copied when written so later writes to the same characteristic
	 * cannot change earlier entries.
	 */
	final List<byte[]> writes = new ArrayList<>();
	/**
	 * Whether a newly intercepted link is completed automatically; disconnect() clears it and
	 * connect() sets it again.
	 */
	boolean on = true;
	BluetoothGatt gatt;
	BluetoothGattCallback appCallback;

	public FakeDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The notify characteristic carries the client configuration descriptor so the app can
		// enable notifications on it.
		notify.addDescriptor(new BluetoothGattDescriptor(R_BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		R_BluetoothLeService ble = Robolectric.buildService(R_BluetoothLeService.class).create().get();
		// Answers the app's bindService for R_BluetoothLeService with the binder of a service
		// instance built here, so the app talks to a running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, R_BluetoothLeService.class),
				ble.onBind(new Intent(app, R_BluetoothLeService.class)));
		shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(g -> {
			final ShadowBluetoothGatt s = shadowOf(g);
			final BluetoothGattCallback cb = s.getGattCallback();
			gatt = g;
			appCallback = cb;
			s.addDiscoverableService(service);
			s.allowCharacteristicNotification(notify);
			// The app's callback is wrapped: connection and discovery events pass through, but
			// write confirmations are recorded in writes and not forwarded.
			s.setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
					cb.onConnectionStateChange(g, status, newState);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					cb.onServicesDiscovered(g, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					writes.add(c.getValue().clone());
				}
			});
			// Completion is posted rather than run inside the interceptor; with on false the link
			// stays pending until connect().
			if (on) {
				new Handler(Looper.getMainLooper()).post(this::accept);
			}
		});
	}

	/** Completes a connection the app opened and has not closed. */
	void accept() {
		// These checks make repeated calls harmless: a missing, closed or already connected link
		// is left alone.
		if (gatt != null && !shadowOf(gatt).isClosed() && !shadowOf(gatt).isConnected()) {
			shadowOf(gatt).notifyConnection(ADDRESS);
		}
	}

	/** Links the running app to the device through HuruBarApplication.start_right. */
	public void connect() {
		on = true;
		app.start_right(ADDRESS);
		idle();
		// Completes a link the app opened while on was false, for which no accept was posted.
		accept();
		idle();
	}

	public List<byte[]> writes() {
		return writes;
	}

	public void clearWrites() {
		writes.clear();
	}

	/** The device notifies these bytes to the app. */
	public void answer(int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The cast keeps the low 8 bits, so 0xD2 (210) becomes -46.
			value[i] = (byte) bytes[i];
		}
		notify.setValue(value);
		// Calls the app's callback directly; appCallback is set only by the interceptor, so a link
		// must have been opened first.
		appCallback.onCharacteristicChanged(gatt, notify, value);
		idle();
	}

	/** The device drops the link and stays away until connect(). */
	public void disconnect() {
		// Cleared first so a link the app reopens in response to the drop is not accepted
		// automatically.
		on = false;
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
