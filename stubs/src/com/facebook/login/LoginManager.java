// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): signs in the account that the
// setting "signin.facebook" (a system property) names, or cancels when it is not set. The answer
// comes on the main thread afterwards, as the real one does once its screen closes, to the callback
// registered by then (before or after the sign-in was asked for), and once per sign-in.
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
	private boolean asked;
	private String account;

	public static LoginManager getInstance() {
		return instance;
	}

	public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
		answerLater();
	}

	public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		asked = true;
		account = System.getProperty("signin.facebook");
		answerLater();
	}

	private void answerLater() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookCallback<LoginResult> to;
				String who;
				synchronized (LoginManager.this) {
					if (!asked || callback == null) {
						return;
					}
					to = callback;
					who = account;
					asked = false;
					callback = null;
				}
				if (who == null) {
					to.onCancel();
				} else {
					to.onSuccess(new LoginResult(who));
				}
			}
		});
	}
}
