/*
 * Lets a user recover a password by phone number. Tapping the code button copies the typed number
 * into the static phone field, requests a verification code on a background thread through
 * lc.requestReturnPassword, and starts a 60-second countdown that locks the button. The response's
 * "verify" value is kept in auth, and the result code is posted to handler, which shows a toast
 * for error or unknown codes. Tapping submit compares the typed code with auth and opens
 * NewPasswordActivity only on a match.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号找回密码
 *
 */
public class ReturnPhoneActivity extends MBaseActivity implements View.OnClickListener {

	private String tag = getClass().getName();
	private LogicProxy lc = new LogicProxy();// 所有逻辑操作的入口
	private WSError mWSError = null;
	private static final int ERROR = 0;
	private static final int SUCCESS = 1;
	private Button authBt, submitBt;// 获取验证码按钮
	private ClearEditText numberEt, authEt;
	/**
	 * Static, so it outlives this activity instance; it is set only when a code is requested, so
	 * submitting first leaves it empty.
	 */
	public static String phone = "";
	/**
	 * Holds the code returned by the server; it stays "" until a request succeeds.
	 */
	private String auth = "";
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnphone);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("手机号找回密码");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		authBt = (Button) findViewById(R.id.return_phone_fire);
		submitBt = (Button) findViewById(R.id.return_phone_submit);
		numberEt = (ClearEditText) findViewById(R.id.username);
		authEt = (ClearEditText) findViewById(R.id.password);

		authBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_phone_submit:// 提交事件/验证事件
			String authStr = authEt.getText().toString();
			// The checks run in order: missing phone, empty code, then mismatch. Because an empty
			// code is rejected first, an auth left at "" can never match.
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "电话号码不能为空");
				return;
			} else if (authStr.equals("")) {
				ToastUtil.showShortToast(this, "请输入验证码");
				return;
			} else if (!auth.equals(authStr)) {
				ToastUtil.showShortToast(this, "验证码错误");
				return;
			}
			Intent intent = new Intent(this, NewPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.return_phone_fire:// 发送验证码
			phone = numberEt.getText().toString();

			if (phone.equals("")) {
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						"请输入电话号码!");
				return;
			}
			new Thread() {
				public void run() {
					// The thread gets its own Looper before load runs. Quitting it before loop()
					// lets loop() handle messages that are already due, then return so the thread
					// ends.
					Looper.prepare();
					load(phone);
					Looper.myLooper().quitSafely();
					Looper.loop();
				};
			}.start();
			// 开启倒计时
			TimeCount mTimeCount = new TimeCount(60000, 1000);
			mTimeCount.start();
			break;
		default:
			break;
		}
	}
	/** 请求发送验证码 */
	public void load(final String phone_num) {
		// Defaults to 0, which equals ERROR, so a response without "result" is shown as an error
		// toast.
		int resultCode = 0;
		mWSError = null;
		try {
			JSONObject result = lc.requestReturnPassword(2, phone_num);
			resultCode = result.optInt("result");
			failDesc = BaseTools.getErrorString(result);
			// optString yields "" when "verify" is absent, so auth never holds null.
			auth = result.optString("verify");
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Exceptions leave mWSError set, and handler then prefers its tip over failDesc.
		if (mWSError != null) {
			handler.sendEmptyMessage(ERROR);
		} else {
			handler.sendEmptyMessage(resultCode);
		}
	}

	/**
	 * Repeats the same request but reads "verify" with getString, which throws JSONException when
	 * it is missing; that is recorded as a PARSE error. Nothing is posted to handler.
	 */
	public void verify(String phone_num) {
		try {
			JSONObject result = lc.requestReturnPassword(2, phone_num);
			auth = result.getString("verify");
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
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though load posts from the
	 * worker thread.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success needs no UI change; the code is already stored in auth.
			case SUCCESS:

				break;
			case ERROR:
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						mWSError != null ? mWSError.getTip(ReturnPhoneActivity.this) : failDesc);
				break;
			default:
				ToastUtil.showShortToast(ReturnPhoneActivity.this, failDesc);
				break;
			}

		};
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			authBt.setText("获取验证码");
			authBt.setClickable(true);
			authBt.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			authBt.setClickable(false);
			// The remaining time is truncated to whole seconds, for example 59999 ms shows as 59.
			authBt.setText(millisUntilFinished / 1000 + "秒后重新发送");
			authBt.setBackgroundResource(R.color.color_ddd);
		}
	}

}
