package com.talmeria.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.NoticeReceiver;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;
import com.talmeria.util.ImageDownloader;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.impl.client.BasicCookieStore;

import java.util.ArrayList;
import java.util.List;

/** The app's process: its single instance, the article cache and app-wide state. */
public class AppApplication extends Application {
	private static AppApplication app;
	/** 1 once the start screen has handed over to the home. */
	public static int isfirst;
	/** The screens of a registration or recovery in progress, closed together at its end. */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static ImageDownloader imageDownloader;

	private DBUtil dbUtil;
	/** The logged-in user; its id is the chat account. */
	private User chatUser = new User();
	private final CookieStore cookieStore = new BasicCookieStore();
	private boolean mqttConnect;
	private int startedActivities;
	private Activity currentActivity;
	private String vedioFileName;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		dbUtil = new DBUtil(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imageDownloader = new ImageDownloader(this);
		// The settings' switches, as SettingActivity keeps them, hold from the start.
		SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
		StaticString.isNoImage = settings.getBoolean("isNoImage", false);
		StaticString.isNightMode = settings.getBoolean("isNightMode", false);
		StaticString.chat_sound = settings.getBoolean("chat_sound", true);
		StaticString.chat_vibrate = settings.getBoolean("chat_vibrate", true);
		restoreLogin();
		registerReceiver(new NoticeReceiver(), new IntentFilter(NoticeReceiver.ACTION));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * A login kept in the "login" preferences outlives the process: the user is logged in again
	 * the way the login was made, with the saved name and password or, for a third-party login
	 * that saved no password, with its id, in the background, and the chat starts again.
	 */
	private void restoreLogin() {
		final SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
		final String name = prefs.getString("username", ""), password = prefs.getString("password", ""),
				uuid = prefs.getString("otherUUID", "");
		if (!prefs.getBoolean("isLogin", false) || name.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject user;
					if (password.length() == 0 && uuid.length() > 0) {
						JSONObject reply = new LogicProxy().otherLogin("1201", uuid, prefs.getString("otherType", ""), "");
						user = "1".equals(reply.optString("result")) ? new JSONObject(reply.getString("data")) : null;
					} else {
						JSONObject first = new JSONArray(new LogicProxy().requestLogin(name, password, 0, "")
								.optString("data")).getJSONObject(0);
						user = "1".equals(first.optString("loginResult")) ? first : null;
					}
					if (user != null) {
						LoginActivity.loggedIn(AppApplication.this, name, password, user.optString("headimgURL"),
								prefs.getString("modifyKeyF", ""), user.optString("nickname"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static AppApplication getApp() {
		return app;
	}

	public DBUtil getDBUtil() {
		return dbUtil;
	}

	public User getChatUser() {
		return chatUser;
	}

	public void setChatUser(User user) {
		chatUser = user;
	}

	/** The cookies of downloads made outside LogicProxy. */
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public boolean isMqttConnect() {
		return mqttConnect;
	}

	public void setMqttConnect(boolean connected) {
		mqttConnect = connected;
	}

	/** True while one of the app's screens is on screen. */
	public boolean isInApplication() {
		return startedActivities > 0;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** The name of the video just recorded. */
	public void setVedioFileName(String name) {
		vedioFileName = name;
	}

	/** Starts downloading the top threads for reading without network. */
	public static void startOfflineDownloadService() {
		app.startService(new Intent(app, OfflineDownloadService.class));
	}

	public static void stopOfflineDownloadService() {
		app.stopService(new Intent(app, OfflineDownloadService.class));
	}

	/** Reports that the screen screenName was shown. */
	public static void googleAnalytics(Activity activity, String screenName) {
		Tracker tracker = EasyTracker.getInstance(activity);
		tracker.set("&cd", screenName);
		tracker.send(MapBuilder.createAppView().build());
	}
}
