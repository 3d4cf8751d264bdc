/*
 * Holds the last shown toast in a static field. Setting a new toast or calling cancelToast cancels
 * the old one first.
 */
package com.telbevo.hurubar.alarm;

import android.widget.Toast;

/**
 * 只留一个闹钟提示：新的提示取消旧的。
 */
public class ToastMaster {
	private static Toast sToast = null;

	public static void setToast(Toast toast) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = toast;
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
