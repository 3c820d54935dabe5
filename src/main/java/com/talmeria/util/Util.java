/*
 * Keeps at most one result dialog in a static field, and showing a new one dismisses the one
 * before. toastMessage posts to the UI thread, so any thread can call it.
 */
package com.talmeria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/** Messages shown after a QQ sign-in. */
public class Util {
	private static AlertDialog dialog;

	public static void showResultDialog(Context context, String msg, String title) {
		dismissDialog();
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was already gone, so later calls do nothing.
		dialog = null;
	}
}
