// Stand-in for the WeChat SDK (a sign-in service, not rebuilt): WeChat counts as installed when the
// setting "signin.weixin" (a system property) names the code of a sign-in. A sign-in request then
// opens the app's WXEntryActivity with that code, as the WeChat app does, and handleIntent hands the
// answer to the activity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	/** The screen WeChat answers, by its convention: the registered package's wxapi.WXEntryActivity. */
	static final String ENTRY = "com.talmeria.forumChina.wxapi.WXEntryActivity";
	static final String CODE = "_wxapi_sendauth_resp_code";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra(CODE);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return System.getProperty("signin.weixin") != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
					return false;
				}
				context.startActivity(new Intent().setClassName(context.getPackageName(), ENTRY)
						.putExtra(CODE, System.getProperty("signin.weixin")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};
	}
}
