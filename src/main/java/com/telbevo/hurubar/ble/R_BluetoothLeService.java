/*
 * Bound service that owns one GATT connection. connect opens it, onConnectionStateChange starts
 * service discovery, and onServicesDiscovered picks the write and notify characteristics and
 * enables notifications. Each notification goes to answer, which stores values through SPUtils or
 * step_timeDB and sends a broadcast. Write sends command bytes through the saved characteristic,
 * and close resets all link state, both on unbind and on disconnect.
 */
package com.telbevo.hurubar.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.sql.step_timeDB;
import com.telbevo.hurubar.util.SPUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The GATT link to the device. The characteristic written and the one that notifies are found
 * on the discovered services by their properties; the device's answers become stored values and
 * broadcasts.
 */
public class R_BluetoothLeService extends Service {
	public final static String ACTION_GATT_DISCONNECTED = "com.layne.right.ACTION_GATT_DISCONNECTED_A";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A";
	/** Client Characteristic Configuration descriptor (Bluetooth SIG 0x2902). */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private String mBluetoothDeviceAddress;
	/**
	 * connect sets this to CONNECTING, the callback sets it to CONNECTED, and only close sets it
	 * back to DISCONNECTED. connect reads it to skip repeated connects.
	 */
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	public class LocalBinder extends Binder {
		public R_BluetoothLeService getService() {
			return R_BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = newState;
				// The characteristics are unknown until discovery finishes, so Write does nothing
				// between this call and onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				close();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// 找到同一服务里可写与可通知的特征值，打开通知
			for (BluetoothGattService service : gatt.getServices()) {
				BluetoothGattCharacteristic write = null, notify = null;
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int p = c.getProperties();
					// Within one service, the first characteristic with either write property and
					// the first with notify are kept. The outer loop stops at the first service
					// that has both.
					if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						write = c;
					}
					if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notify = c;
					}
				}
				if (write != null && notify != null) {
					mWriteCharacteristic = write;
					gatt.setCharacteristicNotification(notify, true);
					// setCharacteristicNotification only enables local delivery. Writing
					// ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor is what tells the device
					// to send.
					BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
					}
					break;
				}
			}
			// Runs even when no service had both characteristics, and in that case Write stays a
			// no-op.
			HuruBarApplication.ContectTimeStart = System.currentTimeMillis();
			sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			answer(characteristic.getValue());
		}
	};

	/** Turns one answer of the device into the stored values and broadcasts the screens read. */
	void answer(byte[] data) {
		// The first byte selects the answer type. & 0xff turns Java's signed byte into 0..255, so
		// 0xa0 reads as 160 rather than -96.
		switch (data[0] & 0xff) {
		case 0x13:		//电量
			SPUtils.put(this, "right_electric", data[1] & 0xff);
			sendBroadcast(new Intent("electric"));
			break;
		case 0x61:		//设备设置
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				// Example: the answer bytes 0x61, 0x0a, 0xff are stored as "61-0a-ff".
				hex.append(i == 0 ? "" : "-").append(String.format("%02x", data[i] & 0xff));
			}
			SPUtils.put(this, "0x61", hex.toString());
			sendBroadcast(new Intent("0x61"));
			break;
		case 0x51:		//实时步数
			int count = 0;
			// The count is big-endian over all bytes after the first: 0x51, 0x01, 0x2c gives 300.
			// Past four count bytes, the earliest bytes shift out of the int.
			for (int i = 1; i < data.length; i++) {
				count = (count << 8) | (data[i] & 0xff);
			}
			SPUtils.put(this, "step_number", String.valueOf(count));
			sendBroadcast(new Intent("step_number"));
			break;
		case 0x52:		//一天的步数：年-2000、月、日，再十二个两小时的步数
			int[] steps = new int[12];
			for (int i = 0; i < 12; i++) {
				// Each slot is two big-endian bytes starting at index 4. Slot 11 ends at index 27,
				// so a shorter answer throws.
				steps[i] = ((data[4 + i * 2] & 0xff) << 8) | (data[5 + i * 2] & 0xff);
			}
			// The year byte is added to 2000, and month and day are taken as sent, so the key
			// matches step_timeDB's yyyy-MM-dd form.
			String date = String.format(Locale.US, "%04d-%02d-%02d", 2000 + (data[1] & 0xff), data[2] & 0xff, data[3] & 0xff);
			new step_timeDB(this).insert(this, date, steps);
			sendBroadcast(new Intent("synchronization_over"));
			break;
		default:
			break;
		}
	}

	/** Connects to the device at address, unless the link to it is already up or coming up. */
	public boolean connect(String address) {
		// A second connect to the same address while connecting or connected returns without
		// touching the existing link. Any other address first closes the current link.
		if (address.equals(mBluetoothDeviceAddress) && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
			return true;
		}
		close();
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mWriteCharacteristic = null;
		mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
	}

	/** Sends each argument as one byte, in order, in one write. */
	public void Write(int... bytes) {
		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			return;
		}
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The cast keeps the low 8 bits: 0xff becomes the byte -1, which is sent as 0xff, and
			// 300 becomes 44.
			value[i] = (byte) bytes[i];
		}
		mWriteCharacteristic.setValue(value);
		// writeCharacteristic only starts the write, and its result arrives later through the GATT
		// callback.
		mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}
}
