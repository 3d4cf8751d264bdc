package com.telbevo.hurubar.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON: the GATT link to the device, to be written. */
public class R_BluetoothLeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Sends each argument as one byte, in order, in one write. */
	public void Write(int... bytes) {
	}
}
