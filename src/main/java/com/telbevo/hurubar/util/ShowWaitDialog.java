package com.telbevo.hurubar.util;

import android.content.Context;

/** SKELETON: the one wait dialog, to be written. */
public class ShowWaitDialog {
	public static void showWaitDialog(Context context, String message) {
	}

	public static void DismissWaitDialog() {
	}
}
