// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): the outcome of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
