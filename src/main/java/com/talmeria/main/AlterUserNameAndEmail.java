/*
 * Collects a username and email for a user who arrived with a third-party account identifier, and
 * registers them as a new forum account. Submitting checks the input locally, then a worker thread
 * asks LogicProxy to check the name and email. The server's result code becomes a message for
 * myHandler, which on success starts a second worker that performs the registration. A successful
 * registration brings control back to the UI thread in Login(), which reads the shared result
 * field, fills StaticString's global login state and the "login" preferences, then finishes the
 * activity.
 */
package com.talmeria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.RulesActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterUserNameAndEmail extends MBaseActivity {

	@SuppressWarnings("unused")
	private EditText alterEditText;
	@SuppressWarnings("unused")
	private EditText mailEditText;
	private Button usernameSubmit;
	private TextView registTextView;
	
	private LoadingData loading;
	private LogicProxy lc;
	/**
	 * Written by whichever worker ran last: first the name check, then the registration. Login()
	 * relies on this holding the registration response, which holds because the success message is
	 * sent only after the registration call has stored it.
	 */
	private JSONObject result;
	private String userName, mail;
	private Bundle bundle;
	/**
	 * Filled from the launching Intent's extras in onCreate. type is parsed as an integer in
	 * Login() to pick which preference key stores UUID.
	 */
	private String typeName, UUID, type;
	
	/**
	 * Pattern.matches needs the whole string to match: one letter, any more letters, then optional
	 * trailing digits. "abc12" passes, while "ab1c" (digit in the middle), "1abc" (leading digit),
	 * an underscore or a non-Latin letter all fail.
	 */
	private static final String PATTERN_USERNAME = "[a-zA-Z]{1}[a-zA-Z]*\\d*";
	private static final String REQTYPE_NEW = "1202";
	private static final String CHECK_USERNAME = "1208";
	/**
	 * Local message codes for myHandler, separate from the server's result codes, which the
	 * workers translate into these; for example server "7" from the name check becomes
	 * USERNAME_ALREADY_EXISTS = 4.
	 */
	private static final int REGIST_NEW_USER_SUCCESS = 1;
	private static final int CAN_REGIST = 2;
	private static final int USER_ALREADY_EXISTS = 3;
	private static final int USERNAME_ALREADY_EXISTS = 4;
	private static final int USER_IS_LOGIN = 5;
	private static final int LOGIN_ERROR = 6;
	private static final int USERNAME_ILLEGAL = 7;
	private static final int USER_EMAIL_ILLEGAL= 8;
	private static final int USER_EMAIL_ALREADY_EXISTS= 9;
	private static final int USER_IS_REGISTED= 10;

	private SharedPreferences SP;
	/**
	 * Built without an explicit Looper, so it attaches to the thread that constructs the activity,
	 * which is the main thread. The workers post here so that toasts, the loading dialog and
	 * Login() all run on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case REGIST_NEW_USER_SUCCESS:
				// No dismiss here because Login() dismisses the dialog itself and finishes the
				// activity.
				Toast.makeText(AlterUserNameAndEmail.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
				Login();
				
				break;
				//可以注册
			case CAN_REGIST:
				// The name check passed. The loading dialog is left showing because registration
				// is still pending, and regist() starts the second worker.
				Toast.makeText(AlterUserNameAndEmail.this, "注册中，请稍候...",Toast.LENGTH_SHORT).show();
				regist();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此账户已注册或绑定！", Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名已存在！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			// Any result code not mapped by the workers, and any failed request, ends up here with a
			// generic error.
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "邮箱不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此邮箱已存在！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_REGISTED:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此邮箱已注册！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username_and_email);

		// Shown in submit() and dismissed by a handler case or by Login().
		loading  = new LoadingData(this);
		lc = new LogicProxy();
		SP = getSharedPreferences("login", MODE_PRIVATE);

		// Expects the extras UUID, type and typeName from the caller; type must be a numeric
		// string for the switch in Login().
		bundle = this.getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");

		Log.e("AlterUserNameAndEmail", "UUID"+UUID+"type"+type);
		initView();

	}

	private void initView(){

		initToolbar();		
		initAlterEditText();
		initUserNameSubmit();
		initRegistText();
	}

	private void initToolbar(){

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.zmit_user_alter_username_and_email);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow= ContextCompat.getDrawable(this,  whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	private void initRegistText(){
		registTextView = (TextView)findViewById(R.id.mit_id_regist_email_secret);
		// Wraps the layout's existing text in u tags so Html.fromHtml renders it underlined,
		// marking it as a link to the terms page.
		registTextView.setText(Html.fromHtml("<u>"+registTextView.getText().toString()+"</u>"));
		registTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSecret();
			}
		});
	}

	private void goToSecret() {
		Intent i = new Intent();
		i.setClass(AlterUserNameAndEmail.this, RulesActivity.class);
		i.putExtra("falg", 2);
		i.putExtra("titleinfo", "未名空间用户使用条款");
		StaticString.myStartActivity(i, AlterUserNameAndEmail.this, false);
	}

	private void initUserNameSubmit(){

		usernameSubmit = (Button)findViewById(R.id.alter_name_define);
		usernameSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}	

	//注册提交
	private void submit() {

		// The checks run in order, so an empty username is reported before an empty email. The
		// pattern is only reported once both fields are filled, and nothing is sent to the server
		// until all three checks pass.
		userName = alterEditText.getText().toString();
		mail=mailEditText.getText().toString();
		boolean isUsernameOk = Pattern.matches(PATTERN_USERNAME, userName);
		Log.e("submit", "userName--->"+userName+" , mail--->"+mail+" , isOk--->"+isUsernameOk);
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mail)){
			Toast.makeText(getApplicationContext(), "邮箱不能为空！", Toast.LENGTH_SHORT).show();
		}else if(!isUsernameOk){
			Toast.makeText(getApplicationContext(), "用户名不符合规范！", Toast.LENGTH_SHORT).show();
		}else{

			// Shown before the worker starts and left up until a handler case or Login() dismisses
			// it.
			loading.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives the worker its own Looper. It quits once checkNewUserName has answered,
					// so loop() returns and the thread ends.
					Looper.prepare();
					checkNewUserName();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}
	}

	//检查新用户名
	private void checkNewUserName() {

		try {
			// Sends the name and email with request type CHECK_USERNAME; the response's "result"
			// string decides which message is posted. Server codes 4, 5 and 6 all map to
			// USERNAME_ILLEGAL, 9 to an illegal email and 10 to an email that already exists.
			result = lc.checkUsername(CHECK_USERNAME, userName, mail);
			Log.e("AlterUserName:", "checkNewUserName result---> "+result);
			String resultCode = result.getString("result");
			if("1".equals(resultCode)){
				myHandler.sendEmptyMessage(CAN_REGIST);
			}else if("7".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ALREADY_EXISTS);
			}else if("6".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			}else if("5".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			}else if("4".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			}else if("9".equals(resultCode)){
				myHandler.sendEmptyMessage(USER_EMAIL_ILLEGAL);
			}else if("10".equals(resultCode)){
				myHandler.sendEmptyMessage(USER_EMAIL_ALREADY_EXISTS);
			}else{
				myHandler.sendEmptyMessage(LOGIN_ERROR);
			}

		} catch (WSError e) {
			// A transport error and a response whose "result" is missing both end as LOGIN_ERROR,
			// so the user sees the generic error.
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		}
	}

	//开始注册
	private void regist() {
		// regist() is called from the handler on the UI thread, so the network call is moved onto
		// another thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取当前用户IMEI
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// getDeviceId needs the READ_PHONE_STATE permission. The value is sent with
					// UUID, type, name and email under request type REQTYPE_NEW.
					String deviceId = tm.getDeviceId();

					result = lc.registNewUser(REQTYPE_NEW, UUID, type, userName, mail, deviceId);
					Log.e("AlterUserName", "registNewUser result---> "+result);
					// Registration codes differ from the check codes. Going by the messages they
					// map to, "4" means the account is already registered or bound and "2" means
					// the user is already logged in.
					String resultCode = result.getString("result");
					if("1".equals(resultCode)){
						
						myHandler.sendEmptyMessage(REGIST_NEW_USER_SUCCESS);
					}else if("4".equals(resultCode)){
						myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
					}else if("2".equals(resultCode)){
						myHandler.sendEmptyMessage(USER_IS_LOGIN);
					}else if("9".equals(resultCode)){
						myHandler.sendEmptyMessage(USER_IS_REGISTED);
					}else{

						myHandler.sendEmptyMessage(LOGIN_ERROR);
					}

				} catch (WSError e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				
			}
		}).start();
	}

	private void Login() {

		try {
			// "data" holds a JSON object encoded as a string, so it is parsed a second time.
			// Fields missing from it become "" or 0 through optString/optInt instead of throwing.
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);

			// UTMPUSERID is used as the account name: it feeds the user name, the UTMPUSERID
			// field, user_name and the stored username.
			StaticString.appData.setUserName(jsonObject
					.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY((jsonObject.optInt("UTMPKEY")));
			StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
			StaticString.appData
					.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));
			StaticString.user_name=jsonObject.optString("UTMPUSERID");
			// The same fixed password string is used for user_passwd, the new-user field, the
			// preferences entry and loggedIn(), and isNewUser is set alongside it.
			StaticString.user_passwd = StaticString.user_passwd_new_user = "!@#$%";
			StaticString.isNewUser = true;
			StaticString.head_image_url = jsonObject.optString("headimgURL");
			StaticString.my_article_num = jsonObject.optString("articleNum");
			StaticString.my_club_num = jsonObject.optString("clubNum");
			StaticString.my_email_num = jsonObject.optString("mailNum");
			StaticString.my_friend_num = jsonObject.optString("friendNum");
			StaticString.my_black_num = jsonObject.optString("blackNum");
			StaticString.collect_num = jsonObject.optString("favNum");
			StaticString.isLogin = true;

			// Each put is committed through its own editor, so the values are written one
			// synchronous commit at a time instead of in one batch.
			SP.edit().putString("username", jsonObject.optString("UTMPUSERID")).commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();
			SP.edit().putString("modifyKeyF", "N").commit();
			SP.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
			LoginActivity.loggedIn(getApplicationContext(), StaticString.user_name, "!@#$%",
					StaticString.head_image_url, "N", jsonObject.optString("nickname"));

			// type selects which provider-specific key records the UUID. Values outside 1 to 5
			// store nothing.
			switch (Integer.parseInt(type)) {
			case 1:
				//FACEBOOK登录哪一账号	
				SP.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				//TWITTER登录哪一账号	
				SP.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				//新浪登录哪一账号	
				SP.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				//微信登录哪一账号			
				SP.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			case 5:
				//QQ登录哪一账号								
				SP.edit().putString("UUID_QZONE", UUID).commit();
				break;
			default:
				break;
			}
			
			// Reached only when all parsing succeeded. On JSONException the catch only prints the
			// trace, which leaves the dialog shown and the activity open.
			loading.dismiss();
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化用户名输入框
	private void initAlterEditText() {

		// submit() reads these fields, so they must be looked up first; onCreate does this through
		// initView before any click can arrive.
		alterEditText = (EditText) findViewById(R.id.alter_username_text);
		mailEditText = (EditText)findViewById(R.id.alter_email_text);
	}
}
