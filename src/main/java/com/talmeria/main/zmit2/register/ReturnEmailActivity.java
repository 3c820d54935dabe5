/*
 * First step of password recovery by email. It requires a non-empty username and email, then calls
 * lc.getPsdByEmail on a worker thread with a null first argument. A "1" result posts message 0,
 * which opens ReturnEmailNextActivity with both values. Any other result, or a WSError, posts
 * message 1, which shows failDesc in the shared alert dialog. onCreate builds the views, then the
 * dialog builder, then the handler, so all three exist before the first click can reach sendData.
 */
package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

/**
 * 邮箱找回密码一界面
 */
public class ReturnEmailActivity extends MBaseActivity implements
		View.OnClickListener {
	/**
	 * emailEt is bound to the view with id password.
	 */
	private ClearEditText userEt, emailEt;
	private Button nextBt;
	/**
	 * The text watchers keep these updated as the user types. onClick then overwrites them with
	 * trimmed text, and the worker and handler read those trimmed values.
	 */
	private String usernameStr, emailStr;
	/**
	 * Shared between the validation code, the worker thread and the handler, which displays it.
	 */
	private String failDesc;
	private String tag = this.getClass().getName();
	/**
	 * One builder is reused. Each show() creates a new dialog carrying the message last set.
	 */
	private AlertDialog.Builder showDialog;
	private Handler mHandler;
	private LogicProxy lc = new LogicProxy();
	private LoadingData progressDialog;
	private TipsFactory tips = TipsFactory.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnemail);

		AppApplication.activityList.add(this);

		initView();
		createDialog();
		createHandler();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("邮箱找回密码");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(
				ReturnEmailActivity.this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		userEt = (ClearEditText) findViewById(R.id.username);
		emailEt = (ClearEditText) findViewById(R.id.password);
		nextBt = (Button) findViewById(R.id.return_email_submit);
		// The watchers store untrimmed text, which is replaced by trimmed text when submit is
		// clicked.
		userEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				usernameStr = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		emailEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				emailStr = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		nextBt.setOnClickListener(this);
	}

	// 创建handler
	private void createHandler() {
		// Created during onCreate on the main thread, so handleMessage runs there. Message 0 means
		// the server result was "1", and message 1 carries a failure in failDesc.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				tips.dismissLoadingDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 成功
					StaticString.closeLoading(progressDialog);
					nextBt.setClickable(true);
					Intent intent = new Intent(ReturnEmailActivity.this,
							ReturnEmailNextActivity.class);
					intent.putExtra("username", usernameStr);
					intent.putExtra("email", emailStr);
					startActivity(intent);
					break;
				case 1:// 失败
					StaticString.closeLoading(progressDialog);
					// failDesc holds either the server's "resultDesc" or the WSError message.
					showDialog.setMessage(failDesc).show();
					break;

				default:
					break;
				}
			}
		};
	}

	// Dialog
	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						// The OK button re-enables submit before dismissing.
						nextBt.setClickable(true);
						dialog.dismiss();
					}
				});
		showDialog.create();
		progressDialog = new LoadingData(ReturnEmailActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_email_submit:// 点击获取验证码
			usernameStr = userEt.getText().toString().trim();
			emailStr = emailEt.getText().toString().trim();
			// Username is checked before email, so only one prompt appears at a time. A value made
			// only of spaces counts as empty after trim.
			if (usernameStr.length() < 1) {
				failDesc = "请输入你的用户名";
				showDialog.setMessage(failDesc);
				showDialog.show();
			} else if (emailStr.length() < 1) {
				failDesc = "请输入你注册时的邮箱";
				showDialog.setMessage(failDesc);
				showDialog.show();
			} else {
				// The loading dialog is shown before the worker starts, and the handler dismisses
				// it for both outcomes.
				tips.showLoadingDialog(this);
				sendData();
			}
			break;

		default:
			break;
		}
	}

	// 联网获取数据
	private void sendData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The first argument is null here. The second step passes the entered code in
					// the same position.
					JSONObject results = lc.getPsdByEmail(null, usernameStr,
							emailStr);
					// optString turns a numeric 1 into "1", so either form matches. A missing
					// "result" gives an empty string and counts as failure.
					if ("1".equals(results.optString("result")))
						mHandler.sendEmptyMessage(0);
					else {
						failDesc = results.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

}
