// Stand-in for the Umeng SDK's log helper (an analytics SDK, not rebuilt): writes to Android's log.
package com.umeng.common;

public class Log {
	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
