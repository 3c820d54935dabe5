/*
 * Receives the WeChat SDK's callbacks after the app asks WeChat for a sign-in. Each launch or new
 * intent is handed to the SDK, which then calls back onReq or onResp on this activity. A
 * successful authorization stores the returned code, a flag and the response in static fields
 * shared with the login screens. Cancel or denial only shows a toast. Both callbacks end in
 * finish(), so the activity closes once the intent is handled.
 */
package com.talmeria.forumChina.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.jiaye.OtherLoginActivity;
import com.talmeria.model.StaticString;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API object is built here and reused by onNewIntent, which assumes onCreate has
		// already run.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		// 处理从微信发来的请求
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent() calls return the newest callback
		// rather than the launch intent.
		setIntent(intent);
		// 处理从微信发来的请求
		api.handleIntent(intent, this);
	}

	// 微信发来的请求不做处理，直接关闭
	@Override
	public void onReq(BaseReq req) {
		
		Log.e("WXEntryActivity", "onReq--->0k");
		
		finish();
	}

	// 微信登录授权的结果，成功时保存返回的code
	@Override
	public void onResp(BaseResp resp) {
		
		Log.e("weixinLogin--->onResp", "resp--->ok");
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast requires the successful response to be a SendAuth response.
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			
			Log.e("onResp", "errCode--->0--->success--->code" + authResp.code);
			StaticString.wxLoginCode = authResp.code;
			StaticString.isGetWxCode = true;
			// The screens that asked for the sign-in wait for the answer here.
			OtherLoginActivity.mResp = LoginActivity.mResp = resp;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.e("onResp", "errCode--->-2--->cancel");
			Toast.makeText(getApplicationContext(), "已取消微信授权！",
					Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.e("onResp", "errCode--->-4--->refuse");
			Toast.makeText(getApplicationContext(), "已拒绝微信授权！",
					Toast.LENGTH_SHORT).show();
			break;
		}

		// Error codes other than the three handled cases fall through the switch silently and only
		// close the screen.
		finish();
	}
}
