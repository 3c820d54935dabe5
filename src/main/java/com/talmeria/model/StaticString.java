/*
 * Holds app-wide mutable statics that any code may read and write: endpoint strings, screen
 * metrics, login and preference flags, the signed-in user's profile strings and one AppData
 * session. The rest are small helpers that check the network, start screens and dismiss dialogs.
 */
package com.talmeria.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.talmeria.main.zmit2.home.LoadingData;

import java.util.regex.Pattern;

/**
 * The app's shared state: server endpoints, screen size, login state and user switches.
 * The endpoint fields are not final: ChangeServerDialogFragment, the start command and the
 * tests point them at another server.
 */
public class StaticString {
	public static String BASE_URL = "http://www.forum.example";
	/**
	 * BBS_HOST and DIANPING_HOST are built from BASE_URL once, when the class loads, and CHAT_URL
	 * likewise from CHAT_DOMAIN. Changing a base later leaves these unchanged, so each must be
	 * reassigned too.
	 */
	public static String BBS_HOST = BASE_URL + "/iphone_new/service_new.php";
	public static String DIANPING_HOST = BASE_URL + "/dianping/user/interface_client.html";
	/** The MQTT broker's bare host. */
	public static String CHAT_DOMAIN = "203.0.113.10";
	/** The MQTT broker's URI, made from CHAT_DOMAIN. */
	public static String CHAT_URL = "tcp://" + CHAT_DOMAIN + ":1883";

	public static final Pattern WEB_URL_PATTERN = Pattern
			.compile("((https?://)|(www\\.))[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?");

	public static int dmWidth, dmHeight, SCREEN_WIDTH;
	public static float density;

	/**
	 * Flags without an initializer start false; only chat_sound and chat_vibrate start true.
	 */
	public static boolean isLogin, isNoImage, isNightMode, isSendMessage, showTextTitle,
			chat_sound = true, chat_vibrate = true, hiddenTopAirticle, isNewUser, isFanKui,
			isGetWxCode, emailIsDelete, no_chat;

	/**
	 * Every profile string starts as an empty string, not null.
	 */
	public static String user_name = "", user_passwd = "", user_passwd_new_user = "", nickname = "",
			head_image_url = "", user_image_url = "", loginNum = "", collect_num = "",
			my_article_num = "", my_club_num = "", my_email_num = "", my_friend_num = "",
			my_black_num = "", wxLoginCode = "", attentionNum = "", fansNum = "", auth = "";

	public static Drawable headimage;

	public static AppData appData = new AppData();

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a null active network both lead to false, as does a network that
		// is not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Starts intent from activity; finish closes the calling screen. */
	public static void myStartActivity(Intent intent, Activity activity, boolean finish) {
		// finish runs after startActivity, so the new screen is launched before the caller closes.
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static void closeLoading(LoadingData loading) {
		// Only a dialog that is showing is dismissed; a null or hidden one is left alone, and
		// closeDialog follows the same rule.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public static void closeDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
