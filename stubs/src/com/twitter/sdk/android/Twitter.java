// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): signs in the account whose
// numeric id the setting "signin.twitter" (a system property) names, or fails as cancelled when it
// is not set. The answer comes on the main thread afterwards.
package com.twitter.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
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

	public static void logIn(Activity activity, final Callback<TwitterSession> callback) {
		final String account = System.getProperty("signin.twitter");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					callback.failure(new TwitterException("cancelled"));
				} else {
					callback.success(new Result<TwitterSession>(new TwitterSession(Long.parseLong(account))));
				}
			}
		});
	}
}
