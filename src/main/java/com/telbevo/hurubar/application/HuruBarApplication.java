package com.telbevo.hurubar.application;

import android.app.Activity;
import android.app.Application;

import com.telbevo.hurubar.ble.R_BluetoothLeService;
import com.telbevo.hurubra.R;

/**
 * Holds the link to the device. SKELETON: anew_ble, start_right and delble are to be written.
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

	@Override
	public void onCreate() {
		super.onCreate();
		isContect = getResources().getString(R.string.tv_contect);
	}

	public void setApplication(Activity activity) {
		this.activity = activity;
	}

	public void anew_ble() {
	}

	public void start_right(String address) {
	}

	public void delble() {
	}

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
