// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): the signed-in account's details,
// its nickname being its openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", String.valueOf(System.getProperty("signin.qq"))));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
		}
	}
}
