package com.talmeria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.friends.AddFriendsApplayActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.OtherLoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.ReturnPasswordActivity;
import com.talmeria.main.zmit2.setting.AboutUsPostingActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Logs in with a user name and password. A screen that needs a login starts it with "postcontent"
 * and gets back to the front after it; "fanhui" is echoed to the screen that waits for the
 * "cn.abel.action.broadcast" broadcast ("aaaa" 1 after a login, 0 when the user gave up), and as
 * the result for a screen that asked for one. A sign-in that ends on a screen started from here (a
 * bind, a new account, a registration) is answered the same way when this screen is back.
 */
public class LoginActivity extends MBaseActivity implements View.OnClickListener {
	public static final String LOGIN_BROADCAST = "cn.abel.action.broadcast";
	/** WeChat's answer to a sign-in, when WeChat hands one over. */
	public static BaseResp mResp;

	private EditText nameEt, passEt;
	private LoadingData loading;
	private boolean loggedIn, loggedInBefore;

	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			StaticString.closeLoading(loading);
			if (msg.what == 1) {
				loggedIn();
			} else if (msg.what == 2) {
				startActivity((Intent) msg.obj);
			} else {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	});

	/**
	 * Makes userName the logged-in user for the whole app: the login state the screens read, the
	 * chat account and its contacts, and the chat service, which connects for it.
	 */
	public static void loggedIn(Context context, String userName, String password, String headImgUrl,
			String modifyKeyF, String nickname) {
		StaticString.isLogin = true;
		StaticString.user_name = userName;
		StaticString.nickname = nickname;
		StaticString.user_passwd = password;
		StaticString.head_image_url = StaticString.user_image_url = headImgUrl;
		StaticString.appData.setUserName(userName);
		StaticString.appData.setUTMPUSERID(userName);
		context.getSharedPreferences("login", MODE_PRIVATE).edit().putString("username", userName)
				.putString("password", password).putString("modifyKeyF", modifyKeyF).putBoolean("isLogin", true)
				.putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
		User user = new User();
		user.setUser_id(userName);
		AppApplication.getApp().setChatUser(user);
		AddFriendsApplayActivity.requestMyContract();
		SystemUtil.startMqttService(context);
		context.sendBroadcast(new Intent("com.talmeria.forum.refreshMain"));
	}

	/** Ends the login on this phone: the state the screens read, the saved login, the chat. */
	public static void loggedOut(Context context) {
		StaticString.isLogin = false;
		StaticString.user_name = "";
		context.getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isLogin", false).putString("username", "")
				.putString("password", "").commit();
		context.stopService(new Intent(context, MsgService.class));
		context.sendBroadcast(new Intent("com.talmeria.forum.refreshMain"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.login);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nameEt = (EditText) findViewById(R.id.et_username);
		passEt = (EditText) findViewById(R.id.et_password);
		nameEt.setText(getSharedPreferences("login", MODE_PRIVATE).getString("username", ""));
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		for (int id : new int[] { R.id.btn_facebook, R.id.btn_twitter, R.id.btn_weibo, R.id.btn_qq, R.id.btn_wechat }) {
			findViewById(id).setOnClickListener(this);
		}
		loading = new LoadingData(this);
		loggedInBefore = StaticString.isLogin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loggedInBefore && StaticString.isLogin) {
			loggedIn();
		} else if (mResp != null) {
			String code = ((SendAuth.Resp) mResp).code;
			mResp = OtherLoginActivity.mResp = null;
			weixin(code);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login(nameEt.getText().toString().trim(), passEt.getText().toString());
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, PhoneNumberRegisterAcitvity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, ReturnPasswordActivity.class));
			break;
		case R.id.btn_facebook:
			facebook();
			break;
		case R.id.btn_twitter:
			Twitter.logIn(this, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					otherLogin("2", "twitter", String.valueOf(result.data.getUserId()));
				}

				@Override
				public void failure(TwitterException e) {
					Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.btn_weibo:
			weibo();
			break;
		case R.id.btn_wechat:
			IWXAPI wechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			if (!wechat.isWXAppInstalled()) {
				Toast.makeText(this, "您还没安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				wechat.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				wechat.sendReq(req);
			}
			break;
		case R.id.btn_qq:
			Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()).login(this, "all", new IUiListener() {
				@Override
				public void onComplete(Object response) {
					otherLogin("5", "qzone", ((JSONObject) response).optString("openid"));
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

	private void login(final String name, final String pass) {
		if (name.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final String deviceId = deviceId();
		attempt(new Attempt() {
			@Override
			public void run(Message msg) throws JSONException, WSError {
				JSONObject first = new JSONArray(new LogicProxy().requestLogin(name, pass, 0, deviceId)
						.optString("data")).getJSONObject(0);
				if ("1".equals(first.optString("loginResult"))) {
					loggedIn(getApplicationContext(), first.optString("UTMPUSERID", name), pass,
							first.optString("headimgURL"), first.optString("modifyKeyF"), first.optString("nickname"));
					msg.what = 1;
				} else {
					msg.obj = first.optString("failDesc", getString(R.string.login_failed));
				}
			}
		});
	}

	/** A login request, run on a worker thread; it fills the message the screen is answered with. */
	private interface Attempt {
		void run(Message msg) throws JSONException, WSError;
	}

	/**
	 * Shows the loading dialog and runs attempt on a worker thread. The message it fills goes to
	 * the handler: 1 logged in, 2 an Intent to start, else the text of a failure.
	 */
	private void attempt(final Attempt attempt) {
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(0);
				try {
					attempt.run(msg);
				} catch (JSONException e) {
					msg.obj = getString(R.string.login_failed);
				} catch (WSError e) {
					msg.obj = e.getTip(LoginActivity.this);
				}
				msg.sendToTarget();
			}
		}).start();
	}

	private void facebook() {
		CallbackManager callbacks = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbacks, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				otherLogin("1", "facebook", result.getAccessToken().getUserId());
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException e) {
				Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	private void weibo() {
		Platform weibo = new SinaWeibo(getApplicationContext());
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> user) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherLogin("3", "weibo", platform.getDb().getUserId());
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				handler.obtainMessage(0, getString(R.string.auth_error)).sendToTarget();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.obtainMessage(0, getString(R.string.auth_cancel)).sendToTarget();
			}
		});
		weibo.showUser(null);
	}

	/**
	 * Logs in with the third-party account id of type ("1" facebook .. "5" qzone); an id that no
	 * account is bound to goes to UserSelect, to bind an account or make one.
	 */
	private void otherLogin(final String type, final String typeName, final String id) {
		attempt(new Attempt() {
			@Override
			public void run(Message msg) throws JSONException, WSError {
				otherLogin(msg, type, typeName, id);
			}
		});
	}

	/** WeChat's code is traded for the openid through WeChat's web API, as OtherLoginActivity does, and logged in with. */
	private void weixin(final String code) {
		attempt(new Attempt() {
			@Override
			public void run(Message msg) throws JSONException, WSError {
				JSONObject token = fetch(new HttpPost(OtherLoginActivity.getCodeRequest(code)));
				JSONObject user = fetch(new HttpGet(OtherLoginActivity.getUserInfo(token.getString("access_token"),
						token.getString("openid"))));
				otherLogin(msg, "4", "weixin", user.getString("openid"));
			}
		});
	}

	private static JSONObject fetch(HttpUriRequest request) throws JSONException, WSError {
		try {
			return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8"));
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		}
	}

	private void otherLogin(Message msg, String type, String typeName, String id) throws JSONException, WSError {
		String uuid = typeName + "_" + id;
		JSONObject reply = new LogicProxy().otherLogin("1201", uuid, type, deviceId());
		if ("1".equals(reply.optString("result"))) {
			JSONObject user = new JSONObject(reply.getString("data"));
			loggedIn(getApplicationContext(), user.optString("UTMPUSERID"), "", user.optString("headimgURL"),
					user.optString("modifyKeyF"), user.optString("nickname"));
			// Such a login keeps no password: the app's next start makes it again with the id.
			getSharedPreferences("login", MODE_PRIVATE).edit().putString("otherUUID", uuid).putString("otherType", type).commit();
			msg.what = 1;
		} else {
			msg.what = 2;
			msg.obj = new Intent(LoginActivity.this, UserSelect.class).putExtra("UUID", uuid)
					.putExtra("type", type).putExtra("typeName", typeName);
		}
	}

	private String deviceId() {
		try {
			return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** Answers the screen that asked for the login, then closes. */
	private void loggedIn() {
		loggedIn = true;
		Intent sender = getIntent();
		setResult(RESULT_OK, new Intent().putExtra("fanhui", sender.getIntExtra("fanhui", 1)));
		if (StaticString.isFanKui) {
			StaticString.isFanKui = false;
			startActivity(new Intent(this, AboutUsPostingActivity.class).putExtra("boardId", "1"));
		} else if (!sender.hasExtra("postcontent") && !sender.hasExtra("fanhui")) {
			startActivity(new Intent(this, JiaYeActivity.class));
		}
		finish();
	}

	@Override
	public void finish() {
		if (getIntent().hasExtra("fanhui")) {
			sendBroadcast(new Intent(LOGIN_BROADCAST).putExtra("fanhui", getIntent().getIntExtra("fanhui", 0))
					.putExtra("aaaa", loggedIn ? 1 : 0));
		}
		super.finish();
	}
}
