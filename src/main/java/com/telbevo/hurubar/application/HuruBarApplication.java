/*
 * Keeps app-wide link state and sends the device commands. start_right records the address and
 * then either binds R_BluetoothLeService, whose connection callback connects to that address, or
 * connects the running service directly. delble tears the whole link down. Each Write_ble method
 * packs its arguments into one write, in argument order, and does nothing while no service is
 * bound.
 */
package com.telbevo.hurubar.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telbevo.hurubar.ble.R_BluetoothLeService;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubra.R;

/**
 * Holds the link to the device: binds ble.R_BluetoothLeService and connects it to the chosen address.
 */
public class HuruBarApplication extends Application {
	/** R.string.tv_contect while not connected, R.string.tv_contected while connected. */
	public String isContect;
	/** The running link service, or null. */
	public R_BluetoothLeService right_ble;
	/** Step length in cm. */
	public String Buchang = "70";
	/** When the link last came up. */
	public static long ContectTimeStart;
	Activity activity;
	/** The address to connect to once the service is bound. */
	String address = "";

	@Override
	public void onCreate() {
		super.onCreate();
		isContect = getResources().getString(R.string.tv_contect);
	}

	public void setApplication(Activity activity) {
		this.activity = activity;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			right_ble = ((R_BluetoothLeService.LocalBinder) service).getService();
			right_ble.connect(address);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service's process ends unexpectedly. Writes are then dropped until
			// start_right binds again.
			right_ble = null;
		}
	};

	/** Starts the link service if it is not running and reconnects to the saved device. */
	public void anew_ble() {
		// SPUtils.get returns an Object, hence the toString call. An empty result leaves the link
		// untouched.
		String saved = SPUtils.get(this, "device_address", "").toString();
		if (!saved.equals("")) {
			start_right(saved);
		}
	}

	/** Connects to the device at address, binding the link service first when needed. */
	public void start_right(String address) {
		this.address = address;
		if (right_ble == null) {
			bindService(new Intent(this, R_BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
		} else {
			right_ble.connect(address);
		}
	}

	/** Disconnects, closes and releases the link. */
	public void delble() {
		if (right_ble != null) {
			right_ble.disconnect();
			right_ble.close();
			// Unbinds after closing, and right_ble is cleared so that the next start_right binds
			// again.
			unbindService(mServiceConnection);
			right_ble = null;
		}
	}

	/**
	 * R_BluetoothLeService.Write turns each int into one byte, so values above 255 keep only their
	 * low 8 bits.
	 */
	private void write(int... bytes) {
		if (right_ble != null) {
			right_ble.Write(bytes);
		}
	}

	public void Write_ble(int command, int value) {
		write(command, value);
	}

	public void Write_ble_99(int command, int z, int x1, int y1, int x2, int y2) {
		write(command, z, x1, y1, x2, y2);
	}

	public void Write_ble_cancle(int command, int channel, int value) {
		write(command, channel, value);
	}

	public void Write_ble_type(int command, int channel, int type, int time, int strong) {
		write(command, channel, type, time, strong);
	}

	public void Write_ble_Strong(int command, int channel, int value, int strong) {
		write(command, channel, value, strong);
	}

	public void Write_ble_alarm(int command, int value, int slot, int hour, int minutes, int duration, int repeat) {
		write(command, value, slot, hour, minutes, duration, repeat);
	}
}
