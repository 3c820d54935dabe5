/*
 * Handles the final step of a password reset: two password fields with live length markers, then a
 * submit that validates both and sends the phone number from ReturnPhoneActivity.phone with the
 * new password. The request runs on a background thread in load, which forwards the server's
 * result code to handler for a toast. On result 1, every activity in AppApplication.activityList
 * is finished, closing the whole flow, this screen included.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends MBaseActivity implements
		View.OnClickListener {

	private EditText numberEt;// 密码
	private EditText authEt;// 确认密码
	private Button submitBt;// 下一步
	private String failDesc;
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError;
	private ImageView iv_one_tips;
	private ImageView iv_two_tips;

	/**
	 * The cancel icon marks a length within 6 to 18 and clears the field when tapped; the error
	 * icon marks a non-empty length outside that range.
	 */
	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	private int errorIv = R.drawable.input_error;
	private int successIv = R.drawable.input_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);

		// Registered so the success case can finish it together with the earlier screens.
		AppApplication.activityList.add(this);

		initView();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("设置新密码");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrozw = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrozw);

		submitBt = (Button) findViewById(R.id.return_phone_submit);
		numberEt = (EditText) findViewById(R.id.username);
		authEt = (EditText) findViewById(R.id.password);
		iv_one_tips = (ImageView) findViewById(R.id.iv_one_tips);
		iv_two_tips = (ImageView) findViewById(R.id.iv_two_tips);
		// 去处密码中的中文和空格
		numberEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				int leight = str.length();
				iv_one_tips.setVisibility(View.VISIBLE);
				// Example: length 5 shows the unclickable error icon, length 6 shows the clickable
				// cancel icon, and length 0 hides the icon.
				if (leight > 0
						&& (str.length() < 6 || str.length() > 18)) {
					iv_one_tips.setBackgroundResource(errorIv);
					iv_one_tips.setClickable(false);
				} else if (leight == 0) {
					iv_one_tips.setVisibility(View.GONE);
				} else {
					iv_one_tips.setBackgroundResource(cancelIv);
					iv_one_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Built on every change but shown only when a character is removed.
				Toast toast = Toast.makeText(NewPasswordActivity.this,
						"不能输入中文或者密码", Toast.LENGTH_SHORT);
				if (s.length() < 1) {
					return;
				}

				// Only the last character is checked, against the range U+4E00 to U+9FA5 or a
				// space.
				if (s.subSequence(s.length() - 1, s.length()).toString()
						.matches("^[\u4e00-\u9fa5]")
						|| s.subSequence(s.length() - 1, s.length()).toString()
								.equals(" ")) {

					// Deleting from the Editable inside afterTextChanged calls this watcher again,
					// so a run of matching trailing characters is removed one per pass.
					s.delete(s.length() - 1, s.length());
					// 去处中文
					toast.show();
				}
			}
		});
		
		
		// Same marker and filtering rules for the confirmation field.
		authEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				int leight = str.length();
				iv_two_tips.setVisibility(View.VISIBLE);
				if (leight >0
						&& (str.length() < 6 || str.length() > 18)) {
					iv_two_tips.setBackgroundResource(errorIv);
					iv_two_tips.setClickable(false);
				} else if (leight == 0) {
					iv_two_tips.setVisibility(View.GONE);
				} else {
					iv_two_tips.setBackgroundResource(cancelIv);
					iv_two_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast = Toast.makeText(NewPasswordActivity.this,
						"不能输入中文或者密码", Toast.LENGTH_SHORT);
				if (s.length() < 1) {
					return;
				}

				if (s.subSequence(s.length() - 1, s.length()).toString()
						.matches("^[\u4e00-\u9fa5]")
						|| s.subSequence(s.length() - 1, s.length()).toString()
								.equals(" ")) {

					s.delete(s.length() - 1, s.length());
					// 去处中文
					toast.show();
				}
			}
		});
		iv_one_tips.setOnClickListener(this);
		iv_two_tips.setOnClickListener(this);
		submitBt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_one_tips:
			// Clearing the text calls onTextChanged with length 0, which hides the icon again.
			numberEt.setText("");
			break;
		case R.id.iv_two_tips:
			authEt.setText("");
			break;
		case R.id.return_phone_submit:
			final String pass1 = numberEt.getText().toString();
			final String pass2 = authEt.getText().toString();
			// Checks run in order: empty, then length, then equality; the first failure shows its
			// toast and stops the submit.
			if (pass1.equals("")) {
				ToastUtil.showShortToast(this, "请输入密码");
				return;
			}
			if (pass2.equals("")) {
				ToastUtil.showShortToast(this, "请输入确 认密码");
				return;
			}
			if (pass1.length() < 6 || pass1.length() > 18) {
				ToastUtil.showShortToast(this, "请输入6-18位密码");
				return;
			}
			if (pass2.length() < 6 || pass2.length() > 18) {
				ToastUtil.showShortToast(this, "请输入6-18位密码");
				return;
			}
			
			if (!pass1.equals(pass2)) {
				ToastUtil.showShortToast(this, "2次输入密码不相等");
				return;
				
			}
			
			// The request runs off the main thread; pass1 is final so the thread can capture it.
			new Thread() {
				public void run() {
					// The phone number comes from a static field set by ReturnPhoneActivity.
					load(ReturnPhoneActivity.phone, pass1);
				};

			}.start();
			break;
		}
	}

	public void load(String phoneNumber, String pass) {
		// Starts at 0, so a caught error and a server result of 0 both lead to message 0.
		int result = 0;
		mWSError = null;
		try {
			JSONObject jo = lc.requestReturnPassword(3, phoneNumber, pass);
			result = jo.getInt("result");
			failDesc = jo.optString("failDesc");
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
			// The server's result is used as the message code: 1 means success and any other code
			// shows failDesc.
			handler.sendEmptyMessage(result);
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(getApplicationContext(),
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case 1:
				ToastUtil.showShortToast(getApplicationContext(), "修改成功");
				// Finishes every registered activity, this one included, ending the reset flow.
				for (Activity activity : AppApplication.activityList) {
					activity.finish();
				}
				break;
			
			default:
				ToastUtil.showShortToast(getApplicationContext(), failDesc);
				break;
			}
		};
	};

}
