/*
 * Helpers for the chat: starting MsgService with its start action, unique file names, per-purpose
 * folders under the app's storage, toasts posted to the main thread, network and storage checks,
 * and a file-name key for a url.
 */
package com.talmeria.main.zmit2.chat.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.service.MsgService;

import java.io.File;
import java.util.UUID;

/** The chat's files and folders, its service and short messages. */
public class SystemUtil {
	public static void startMqttService(Context context) {
		context.startService(new Intent(context, MsgService.class).putExtra("workAction", MsgService.CHAT_START_SERVICE));
	}

	public static String createFileNameUnique() {
		// A random UUID without dashes, which is 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A folder under the app's files, made if missing, ending with a separator. */
	private static String dir(String name) {
		// getExternalFilesDir may return null when shared storage is unavailable; the internal
		// files dir is used then.
		File base = AppApplication.getApp().getExternalFilesDir(null);
		File dir = new File(base != null ? base : AppApplication.getApp().getFilesDir(), name);
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getVideoDir() {
		return dir("chat/video");
	}

	public static String getVideoThumbDir() {
		return dir("chat/video/thumbnail");
	}

	public static String getVideoDirExceptChat() {
		return dir("except_chat/video");
	}

	public static String getVideoThumbDirExceptChat() {
		return dir("except_chat/video/thumbnail");
	}

	public static String getTempDir() {
		return dir("temp");
	}

	public static void ToastMessageShort(int text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void ToastMessageLong(int text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private static void toast(final int text, final int length) {
		// Posting to the main looper lets any thread call the toast methods.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppApplication.getApp(), text, length).show();
			}
		});
	}

	public static boolean isNetWorkOk(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null and counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isExternalStorageWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** [0]: a key for url that is safe as a file name. */
	public static String[] ShortText(String url) {
		// For "ab", hashCode 3105 is "c21" and length 2 is "2", giving "c212". toHexString never
		// gives a minus sign, and distinct urls may share a key.
		return new String[] { Integer.toHexString(url.hashCode()) + Integer.toHexString(url.length()) };
	}
}
