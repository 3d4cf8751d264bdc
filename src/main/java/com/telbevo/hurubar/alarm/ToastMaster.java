package com.telbevo.hurubar.alarm;

import android.widget.Toast;

/** SKELETON, to be written. */
public class ToastMaster {
	public static void setToast(Toast toast) {
	}

	public static void cancelToast() {
	}
}
