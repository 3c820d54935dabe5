package com.talmeria.main;

import android.app.Activity;
import android.app.Application;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/** The app's process: its single instance, the article cache and app-wide state. */
public class AppApplication extends Application {
	private static AppApplication app;
	/** 1 once the start screen has handed over to the home. */
	public static int isfirst;
	/** The screens of a registration or recovery in progress, closed together at its end. */
	public static List<Activity> activityList = new ArrayList<Activity>();

	private DBUtil dbUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		dbUtil = new DBUtil(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AppApplication getApp() {
		return app;
	}

	public DBUtil getDBUtil() {
		return dbUtil;
	}

	/** Reports that the screen screenName was shown. */
	public static void googleAnalytics(Activity activity, String screenName) {
		Tracker tracker = EasyTracker.getInstance(activity);
		tracker.set("&cd", screenName);
		tracker.send(MapBuilder.createAppView().build());
	}
}
