// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): QQ cannot be reached here, so asking for the user's details fails.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not available", "QQ is not available"));
	}
}
