// Stand-in for the WeChat SDK (a sign-in service, not rebuilt): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/** 1 for a SendAuth answer. */
	public abstract int getType();
}
