/*
 * Broadcasts the launcher's install-shortcut intent. The shortcut takes its name and icon from the
 * given resources and starts the calling activity's own class as a launcher entry.
 */
package com.talmeria.util;

import android.app.Activity;
import android.content.Intent;

/** Puts a launcher shortcut to the app on the home screen. */
public class ShortcutUtil {
	public static void createShortCut(Activity activity, int iconRes, int appNameRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(appNameRes));
		// With false, the launcher is asked not to add a second shortcut of the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(activity, activity.getClass());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}
}
