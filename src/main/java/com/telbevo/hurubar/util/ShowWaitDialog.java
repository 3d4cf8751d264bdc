/*
 * Keeps at most one progress dialog in a static field, so any screen can close it.
 */
package com.telbevo.hurubar.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The one wait dialog: showing a new one closes the old. */
public class ShowWaitDialog {
	private static Dialog dialog;

	public static void showWaitDialog(Context context, String message) {
		DismissWaitDialog();
		dialog = ProgressDialog.show(context, null, message);
	}

	public static void DismissWaitDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was already closed, so no old dialog stays
		// referenced.
		dialog = null;
	}
}
