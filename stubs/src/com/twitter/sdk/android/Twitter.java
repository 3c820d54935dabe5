// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): Twitter cannot be reached here, so every sign-in ends in failure.
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
	private static Twitter instance;

	public Twitter(TwitterAuthConfig config) {
		instance = this;
	}

	public static Twitter getInstance() {
		return instance;
	}

	public static void logIn(Activity activity, Callback<TwitterSession> callback) {
		callback.failure(new TwitterException("Twitter is not available"));
	}
}
