// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): signs in the account that the
// setting "signin.facebook" (a system property) names, or cancels when it is not set. The answer
// comes on the main thread afterwards, as the real one does once its screen closes.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final String account = System.getProperty("signin.facebook");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				} else if (account == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(account));
				}
			}
		});
	}
}
