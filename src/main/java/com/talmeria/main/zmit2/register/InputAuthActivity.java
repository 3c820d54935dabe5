/*
 * Handles the verification-code step of phone registration: the number and zone come in as intent
 * extras, the user types the code, and it is checked against StaticString.auth before moving on to
 * UserSettingActivity. A 60-second countdown locks the resend button on entry and after each
 * resend. Resending runs load on a background thread, which requests a new code, stores it in
 * StaticString.auth and, on success, resets PhoneNumberRegisterAcitvity.oldTime. Failures go
 * through handler to the main thread as toasts, with mWSError and failDesc written on the worker
 * thread and read in handleMessage.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class InputAuthActivity extends MBaseActivity implements View.OnClickListener {

	private TextView phoneNumber;
	private Button againGet;
	private Button nextBt;
	private String tag = getClass().getName();
	private WSError mWSError = null;
	private String failDesc;
	private String result = "";
	private long time;
	private String zone = "";
	private ClearEditText edit;
	private String phoneNumberstr;
	private LogicProxy lc;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputauth);

		// Registering here lets NewPasswordActivity finish this screen along with the others when
		// it succeeds.
		AppApplication.activityList.add(this);

		initView();
		Intent intent = getIntent();
		phoneNumberstr = intent.getStringExtra("phoneNumber");
		// The zone extra may be null when absent; it is passed unchanged as the area code.
		zone = intent.getStringExtra("zone");
		phoneNumber.setText(phoneNumberstr);
	}

	private void initView() {
		lc = new LogicProxy();
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.inputauth);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrozw = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrozw);

		phoneNumber = (TextView) findViewById(R.id.auth_phoneNumber);
		edit = (ClearEditText) findViewById(R.id.auth_input);
		againGet = (Button) findViewById(R.id.readerTime);
		nextBt = (Button) findViewById(R.id.auth_next);

		// Locks the resend button for the first 60 s, ticking once a second.
		new TimeCount(60000, 1000).start();

		againGet.setOnClickListener(this);
		nextBt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.readerTime:

			// The network request runs off the main thread; load reports back through handler.
			new Thread() {
				public void run() {
					try {
						load(phoneNumberstr, zone);
					} catch (Exception e) {
						result = "";
					}
				}
			}.start();
			// Restarts the 60 s lock; onTick sets the button unclickable until onFinish.
			new TimeCount(60000, 1000).start();
			break;
		case R.id.auth_next:
			time = System.currentTimeMillis();
			// Elapsed milliseconds since the last successful code request, or since the value set
			// by the previous screen.
			long temp = time - PhoneNumberRegisterAcitvity.oldTime;
			Log.e(tag, "注册超时:" + temp);
			String auth = edit.getText().toString();
			if (auth.equals("")) {
				ToastUtil.showShortToast(InputAuthActivity.this, "请输入验证码!");
				return;
			}
			// Exact string match against the last code received by load.
			if (!StaticString.auth.equals(auth)) {
				StaticString.showToast(InputAuthActivity.this, "验证码不正确");
				return;
			}
			// 60 * 1000 * 5 = 300000 ms; for example 240000 ms elapsed passes, while 301000 ms
			// shows the expired-code toast.
			if (temp <= 60 * 1000 * 5) {

				Intent intent = new Intent(InputAuthActivity.this,
						UserSettingActivity.class);
				startActivity(intent);
			} else {
				StaticString.showToast(InputAuthActivity.this, "验证码已过时，请重新获取验证码");
				return;
			}
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button with the resend label once the countdown ends.
			againGet.setText("重新发送验证码");
			againGet.setClickable(true);
			againGet.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			againGet.setClickable(false);
			// Integer division, so 59500 ms remaining shows as 59.
			againGet.setText(millisUntilFinished / 1000 + "秒后重新发送");
			againGet.setBackgroundResource(R.color.color_ddd);
		}
	}

	public void load(String phone_num, String area_code) {
		// Starts at 0, so any exception leaves the error branch to send message 0.
		int result = 0;
		mWSError = null;
		try {
			JSONObject jo = lc.requestRegisterAuth(0, phone_num, area_code);
			result = jo.getInt("result");
			failDesc = jo.optString("failDesc");
			// optString gives an empty string when "verify" is missing; since empty input is
			// rejected before the comparison, no entry can match then.
			StaticString.auth = jo.optString("verify");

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
		// A caught error sends 0, any result other than 1 is sent as the message code itself, and
		// 1 sends nothing.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else if (result != 1) {
			handler.sendEmptyMessage(result);
		} else {
			// The new code's five minutes count from this request.
			PhoneNumberRegisterAcitvity.oldTime = System.currentTimeMillis();
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can show toasts.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(getApplicationContext(),
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case 112314:
				ToastUtil.showShortToast(getApplicationContext(),
						"同一号码一天最多使用10次，该号码已超数");
				break;
			case 11:
				ToastUtil.showShortToast(getApplicationContext(), "该号码已经注册过");
				break;
			default:
				ToastUtil.showShortToast(getApplicationContext(), failDesc);
				break;
			}
		};
	};

}
