/*
 * Shows a message as a short toast in the given context.
 */
package com.telbevo.hurubar.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class T {
	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
