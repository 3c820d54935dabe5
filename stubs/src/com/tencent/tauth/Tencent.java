// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): signs in the account whose
// openid the setting "signin.qq" (a system property) names, or cancels when it is not set. The
// answer comes on the main thread afterwards; the token set is kept.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private String accessToken, openId;
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String account = System.getProperty("signin.qq");
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new org.json.JSONObject().put("openid", account)
							.put("access_token", "token_" + account).put("expires_in", "7776000"));
				} catch (org.json.JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		accessToken = openId = null;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return token;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
