package com.telbevo.hurubar.ble;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/** SKELETON: LE scan helper, to be written. */
public class BluetoothManagerUtil {
	public interface BlueCallBack {
		void blueCallBack(HashMap<String, String> hashMap);
	}

	public BluetoothManagerUtil(Context context, BlueCallBack blueCallBack, Handler handler) {
	}

	public void scanLeDevice(boolean enable) {
	}
}
