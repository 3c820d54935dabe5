package com.talmeria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.talmeria.model.StaticString;

import org.json.JSONObject;

import java.util.Calendar;

/** Small helpers shared by the screens. */
public class BaseTools {
	/** The keys under which the server's replies carry the reason of a failure. */
	private static final String[] ERROR_KEYS = { "failDesc", "faileDesc", "failedDesc", "exception_desc", "resultDesc" };

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnected(Context context) {
		return StaticString.isNetworkConnected(context);
	}

	public static void showToastTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The reason a reply gives for its failure, or "". */
	public static String getErrorString(JSONObject reply) {
		for (String key : ERROR_KEYS) {
			String text = reply.optString(key);
			if (text.length() > 0) {
				return text;
			}
		}
		return "";
	}

	/** 0 when then is on the day of now, 1 on the day before, 2 when older. */
	public static int getTime(long now, long then) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (then >= day.getTimeInMillis()) {
			return 0;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		return then >= day.getTimeInMillis() ? 1 : 2;
	}
}
