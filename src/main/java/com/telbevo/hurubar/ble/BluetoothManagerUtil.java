/*
 * Runs a Bluetooth LE scan through the adapter's startLeScan and stopLeScan. Each result goes to
 * the BlueCallBack as a fresh map, and each start or stop is reported to the handler.
 */
package com.telbevo.hurubar.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * LE scan helper: starts and stops the scan, tells the handler message 0 with the scan state as a
 * Boolean, and hands each found device to the callback as "device_address" and "device_name".
 */
public class BluetoothManagerUtil {
	public interface BlueCallBack {
		void blueCallBack(HashMap<String, String> hashMap);
	}

	BlueCallBack blueCallBack;
	Handler handler;
	BluetoothAdapter mBluetoothAdapter;

	public BluetoothManagerUtil(Context context, BlueCallBack blueCallBack, Handler handler) {
		this.blueCallBack = blueCallBack;
		this.handler = handler;
		mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * The same callback object is passed to start and to stop, which stopLeScan needs in order to
	 * end that scan.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("device_address", device.getAddress());
			// getName can be null for a device that advertises no name.
			hashMap.put("device_name", device.getName());
			blueCallBack.blueCallBack(hashMap);
		}
	};

	public void scanLeDevice(boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// enable is boxed to a Boolean as the message's obj, with what 0, for both start and stop.
		handler.obtainMessage(0, enable).sendToTarget();
	}
}
