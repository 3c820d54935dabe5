package com.talmeria.main.zmit2.manager;

import android.app.Activity;

import com.talmeria.forum.R;

/** Sets the title of the screen it was given. */
public class TitleManager {
	private static final TitleManager instance = new TitleManager();
	private Activity activity;

	public static TitleManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	/** Shows the app's name as the title. */
	public void showMainTitle() {
		activity.setTitle(R.string.app_name);
	}
}
