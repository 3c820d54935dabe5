/*
 * Collects a username, password and email for an account whose phone number and area code come
 * from static fields of PhoneNumberRegisterAcitvity. Each field is checked as it is typed and
 * again on submit. Submit runs load on a worker thread, which posts the server's result code, or 0
 * on a caught error, to handler on the UI thread. On code 1, handler starts login, which saves the
 * session to the "login" preferences and StaticString. login then posts to mHandler, which opens
 * RegisterSuccessActivity or falls back to LoginActivity. username, pass, deviceId, mWSError and
 * failDesc are written on worker threads and read on the UI thread.
 */
package com.talmeria.main.zmit2.register;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the submit button and the three status icons; tapping an icon clears its
 * field.
 */
public class UserSettingActivity extends MBaseActivity implements
		View.OnClickListener {

	private String tag = this.getClass().getName();
	private EditText nameEdit;
	private EditText passEdit;
	private EditText emailEdit;
	private Button submit;
	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	private int errorIv = R.drawable.input_error;

	private int successIv = R.drawable.input_success;

	/**
	 * Sends both the register request in load and the login request in login.
	 */
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();

	/**
	 * Written by the worker threads in load and login, and read by handler case 0 and login's
	 * final check. load resets it to null before each request; login does not reset it.
	 */
	private WSError mWSError = null;

	private TextView userTips;

	private TextView passTips;
	private TextView emailTips;

	private ImageView nameImage;

	private ImageView passImage;

	private ImageView emailImage;

	private SharedPreferences mSp;

	private static final int USER_IS_LOGIN = 9;

	/**
	 * Compared with the server's register result code in handler, so its value must stay 10.
	 */
	private static final int LOGIN_ERROR = 10;

	/**
	 * Captured on submit and reused by handler case 1 to log in with the same credentials;
	 * deviceId is filled in there.
	 */
	private String username, pass, deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		AppApplication.activityList.add(this);
		// login writes username, password, modifyKeyF, isLogin and loginTime into this private
		// "login" file.
		mSp = getSharedPreferences("login", Context.MODE_PRIVATE);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.set_userinfo);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// whiteOrBlueback is passed to getDrawable, so it supplies a drawable resource id for the
		// up arrow.
		Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		nameEdit = (EditText) findViewById(R.id.name_input);
		passEdit = (EditText) findViewById(R.id.pass_input);
		emailEdit = (EditText) findViewById(R.id.email_input);

		userTips = (TextView) findViewById(R.id.name_tips);
		passTips = (TextView) findViewById(R.id.pass_tips);
		emailTips = (TextView) findViewById(R.id.email_tips);

		nameImage = (ImageView) findViewById(R.id.name_iv_tips);
		passImage = (ImageView) findViewById(R.id.pass_iv_tips);
		emailImage = (ImageView) findViewById(R.id.email_iv_tips);
		submit = (Button) findViewById(R.id.submit);
		nameEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// One letter, then letters or underscores, then optional trailing digits. "abc_12"
				// matches, but "ab1c" fails because digits may only come last.
				String regEx1 = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";
				Pattern p1 = Pattern.compile(regEx1);
				Matcher m1 = p1.matcher(temp);
				if (!TextUtils.isEmpty(s)) {
					// Only lengths 3 to 12 reach the regex. "ab" has length 2, so it shows the
					// error icon without being matched.
					if ((temp.length()) > 2 && (temp.length()) < 13) {
						nameImage.setVisibility(View.VISIBLE);
						// The error icon is set first and is replaced only if the regex matches.
						nameImage.setBackgroundResource(errorIv);
						if (m1.matches()) {
							nameImage.setBackgroundResource(successIv);
							nameImage.setClickable(false);
						} else {
							nameImage.setBackgroundResource(errorIv);
							nameImage.setClickable(true);
						}

					} else {
						nameImage.setVisibility(View.VISIBLE);
						nameImage.setBackgroundResource(errorIv);
					}

				} else {
					// Clearing the field hides the icon and restores the default tip text.
					nameImage.setVisibility(View.GONE);
					userTips.setText(R.string.username_tips);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Only the last character is tested against the CJK ideograph range. Deleting it
				// changes the Editable, which fires this watcher again.
				if (s.length() >= 1
						&& s.subSequence(s.length() - 1, s.length()).toString()
								.matches("^[\u4e00-\u9fa5]")) {
					s.delete(s.length() - 1, s.length());
				}
			}
		});

		passEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(s)) {
					passImage.setVisibility(View.VISIBLE);
					// Starts at the error icon and switches to success only for lengths 6 to 18;
					// "12345" (length 5) stays an error.
					passImage.setBackgroundResource(errorIv);

					if ((temp.length()) > 5 && (temp.length()) < 19) {
						passImage.setBackgroundResource(successIv);
						passImage.setClickable(false);
					}

				} else {
					passImage.setVisibility(View.GONE);
					passTips.setText(R.string.password_tips);
					passImage.setClickable(true);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// The toast is built on every change but shown only when a character was removed.
				Toast toast = Toast.makeText(UserSettingActivity.this,
						"不能输入中文或者空格", Toast.LENGTH_SHORT);
				// A trailing CJK ideograph or space is removed, so typing either leaves the
				// password unchanged.
				if (s.length() >= 1
						&& (s
								.subSequence(s.length() - 1, s.length())
								.toString().matches("^[\u4e00-\u9fa5]") || s
								.subSequence(s.length() - 1, s.length())
								.toString().equals(" "))) {
					s.delete(s.length() - 1, s.length());
					toast.show();
				}
			}
		});
		emailEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(s)) {
					emailImage.setVisibility(View.VISIBLE);
					emailImage.setBackgroundResource(errorIv);

					// Uses the same check as submit, so a green icon here means the submit email
					// check will also pass.
					if (emailFormat(temp)) {
						emailImage.setBackgroundResource(successIv);
						emailImage.setClickable(false);
					}

				} else {
					emailImage.setVisibility(View.GONE);
					emailTips.setText(R.string.email_tips2);
					// Resets the colour as well, because handler may have turned this tip red
					// after a server rejection.
					emailTips.setTextColor(getResources()
							.getColor(R.color.black));
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		submit.setOnClickListener(this);
		nameImage.setOnClickListener(this);
		passImage.setOnClickListener(this);
		emailImage.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			username = nameEdit.getText().toString();
			pass = passEdit.getText().toString();
			final String email = emailEdit.getText().toString();

			// The same pattern as the name watcher, so submit enforces the rule shown live.
			String regEx1 = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";
			Pattern p1 = Pattern.compile(regEx1);
			Matcher m1 = p1.matcher(username);

			// Checks run in order, and only the first failure is reported. An empty password with
			// a bad email reports the password.
			if (username.equals("")) {
				ToastUtil.showShortToast(this, "请输入用户名!");
			} else if (pass.equals("")) {
				ToastUtil.showShortToast(this, "请输入密码!");
			} else if (email.equals("")) {
				ToastUtil.showShortToast(this, "请输入邮箱!");
			}

			else if (!emailFormat(email)) {
				ToastUtil.showShortToast(this, "请输入正确邮箱!");
			}

			else if (!(username.length() >= 3 && username.length() <= 12)) {
				ToastUtil.showShortToast(this, "3-12位用户名");
			}

			else if (!m1.matches()) {
				ToastUtil.showShortToast(this, "请输入正确格式的用户名");
			}

			else if (!(pass.length() >= 6 && pass.length() <= 18)) {
				ToastUtil.showShortToast(this, "6-18位密码");
			} else {
				// handler dismisses this dialog when load posts its result.
				tips.showLoadingDialog(this);
				new Thread() {
					public void run() {
						// The network call runs off the UI thread; the phone number and area code
						// are read from static fields of PhoneNumberRegisterAcitvity.
						load(PhoneNumberRegisterAcitvity.phoneNum,
								PhoneNumberRegisterAcitvity.area_code, username,
								pass, email);
					}
				}.start();
			}
			break;
		case R.id.name_iv_tips:
			// Emptying the field makes its watcher hide the icon and restore the default tip.
			nameEdit.setText("");
			break;
		case R.id.pass_iv_tips:
			passEdit.setText("");
			break;
		case R.id.email_iv_tips:
			emailEdit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * The server's text for a failed result. The default branch of handler shows it for codes that
	 * have no case of their own.
	 */
	private String failDesc;

	/**
	 * Runs on a worker thread. Any caught JSON, parse or WSError failure becomes message 0 with
	 * mWSError set; otherwise the server's "result" value becomes the message code.
	 */
	public void load(String phone_num, String area_code, String user_id,
			String passwd, String email) {
		int resultCode = 0;
		mWSError = null;
		try {
			JSONObject result = lc.requestRegisterUserInfo(1, phone_num,
					area_code, user_id, passwd, email);
			// If "result" is missing, getInt throws JSONException, which is handled as a parse
			// error.
			resultCode = result.getInt("result");
			if (resultCode != 1) {
				failDesc = result.optString("failDesc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(resultCode);
		}

	}

	/**
	 * Created with the activity on the UI thread, so handleMessage can touch views. Every message
	 * first closes the loading dialog and resets all three tips to their default black text.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			userTips.setText(R.string.username_tips);
			userTips.setTextColor(getResources().getColor(R.color.black));
			passTips.setText(R.string.password_tips);
			passTips.setTextColor(getResources().getColor(R.color.black));
			emailTips.setText(R.string.email_tips2);
			emailTips.setTextColor(getResources().getColor(R.color.black));

			// Codes 2, 3, 4, 8, 11, 12 and 31 mark the username. Code 6 marks the password, and 19
			// marks the email. 10 shows a system error without changing an icon.
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(UserSettingActivity.this,
						mWSError.getTip(getApplicationContext()));
				break;
			case 1:
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The device id is sent with the automatic login that follows a successful
				// registration.
				deviceId = tm.getDeviceId();
				// login starts its own thread as well, so this thread only launches it.
				new Thread() {
					@Override
					public void run() {
						login(username, pass, 0, deviceId);
					}
				}.start();
				break;
			case 2:
				userTips.setText("用户名至少为两个字母");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;
			case 3:
				userTips.setText("用户名中包含系统用字或不雅用字");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;
			case 4:
				userTips.setText("该用户名已经被使用");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;

			case 6:
				passTips.setText("密码太长,最长39个字符");
				passTips.setTextColor(Color.RED);
				passImage.setBackgroundResource(errorIv);
				break;
			case 8:
				userTips.setText("你不能使用此帐号注册,此名称为本站保留字");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;
			case LOGIN_ERROR:
				userTips.setText("系统错误,请与系统管理员SYSOP联系");
				userTips.setTextColor(Color.RED);
				break;
			case 11:
				userTips.setText("您输入的电话号码非法或已被其他用户占用,请输入其它号码,或使用邮箱注册");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;
			case 12:
				userTips.setText("该IP地址注册用户比较频繁，请稍后再试试您的运气！");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;
			case 19:
				emailTips.setText("您输入的邮件地址非法或已被其他用户占用,请输入其它邮件地址");
				emailTips.setTextColor(Color.RED);
				emailImage.setBackgroundResource(errorIv);
				break;
			case 31:
				userTips.setText("用户名有非数字字母字符或者首字符不是字母或者数字没有置后");
				userTips.setTextColor(Color.RED);
				nameImage.setBackgroundResource(errorIv);
				break;

			// Any other code, such as 5 or 7, shows the server's failDesc in red.
			default:
				userTips.setText(failDesc);
				userTips.setTextColor(Color.RED);

				break;
			}
		}
	};

	public boolean emailFormat(String email) {
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		// 先判断邮箱格式是否正确
		Boolean b = email.matches(EMAIL_REGEX);
		return b;
	}

	/**
	 * Handles login's outcome on the UI thread. Code 0 opens LoginActivity and finishes this
	 * screen. Code 1 opens RegisterSuccessActivity with the trimmed username and leaves this
	 * screen on the stack.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent1 = new Intent(getApplicationContext(),
						LoginActivity.class);
				UserSettingActivity.this.startActivity(intent1);
				finish();
				break;
			case 1:
				Intent intent = new Intent(getApplicationContext(),
						RegisterSuccessActivity.class);
						intent.putExtra("username", nameEdit.getText().toString().trim());
						UserSettingActivity.this.startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * flag is not forwarded; the request always sends 0. Runs on its own thread, so this call
	 * returns at once.
	 */
	public void login(String name, String pass, int flag, String deviceId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = lc.requestLogin(name, pass, 0, deviceId);
					String data = object.optString("data");
					// The "data" field holds a JSON array as a string, and only its first element
					// is read.
					JSONArray jsonArray = new JSONArray(data);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					if (jsonObject.has("loginResult")) {
						int loginResult = Integer.parseInt(jsonObject
								.getString("loginResult"));
						// Preferences and StaticString are updated only when loginResult is
						// present and equals 1.
						if (1 == loginResult) {
							String userName = jsonObject.optString("UTMPUSERID");
							StaticString.appData.setUserName(userName);
							// Each value is committed in its own editor, so the writes are
							// separate.
							mSp.edit().putString("username", userName).commit();
							mSp.edit().putString("password", pass).commit();
							mSp.edit()
									.putString("modifyKeyF",
											jsonObject.optString("modifyKeyF"))
									.commit();
							mSp.edit().putBoolean("isLogin", true).commit();
							mSp.edit()
									.putString("loginTime",
											String.valueOf(System
													.currentTimeMillis()))
									.commit();
							StaticString.user_name = userName;
							StaticString.user_passwd = pass;
							StaticString.head_image_url = jsonObject
									.optString("headimgURL");
							StaticString.user_image_url = jsonObject
									.optString("headimgURL");
							StaticString.isLogin = true;
							LoginActivity.loggedIn(getApplicationContext(), userName, pass,
									StaticString.head_image_url, jsonObject.optString("modifyKeyF"),
									jsonObject.optString("nickname"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				// Success requires no error and StaticString.isLogin being true; otherwise the
				// user is sent to the login screen.
				if (mWSError != null || !StaticString.isLogin) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
}
