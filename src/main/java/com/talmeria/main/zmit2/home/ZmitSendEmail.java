/*
 * Screen for writing and sending a mail to another user. onCreate reads the launch extras: a
 * "userinfo" launch fills in the recipient, and an "email" launch prefills a reply from an
 * EmailBean. The toolbar send item checks the three fields. A background thread then calls
 * LogicProxy.sendEmailToFriend and reports the outcome to the main-thread Handler by message code,
 * leaving the text to show in the shared failedesc field. The back key and the up arrow ask for
 * confirmation before throwing away typed input.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmitSendEmail extends MBaseActivity {
	private EditText friendIDET;
	private EditText emailTitleET;
	private EditText emailTextET;
	private SharedPreferences SP;
	private String myId, userId;
	private  String emailContent;
	/**
	 * Only Handler message 0 sets this to true. go() finishes the activity only when it is true,
	 * so the OK button closes the screen after a successful send and keeps it open after a
	 * failure.
	 */
	private boolean isSendEmailOk=false;
	private Handler mHandler;
	private LogicProxy lc = new LogicProxy();
	private android.app.AlertDialog.Builder showDialog;
	/**
	 * The worker thread writes failedesc just before it posts a Handler message, and the main
	 * thread reads it when it handles that message.
	 */
	private String emailTITLE, emailText, friendIds, failedesc;
	private String emailContentreturn = "";
	private android.app.AlertDialog.Builder backDialog;
	private boolean isgoback = false;
	private LoadingData progressDialog;
	private EmailBean mEmailItem;
	private String type;
	/**
	 * Handles the send item from the menu inflated in onCreateOptionsMenu; every other item is
	 * consumed without action.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_email_send:
				sendEmail();
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_send_email);
		getView();
		Bundle bun = getIntent().getExtras();
		type = bun.getString("type");
		// The extras choose the mode: "userinfo" takes the recipient from "friendID", and "email"
		// takes a serialized EmailBean under "emailInfo". Any other launch leaves the form empty.
		if ("userinfo".equals(type)) {
			userId = bun.getString("friendID");
			friendIDET.setText(userId);
		} else if ("email".equals(type)) {
			mEmailItem = (EmailBean) bun.getSerializable("emailInfo");
			intEmailData();
		} else if ("sendEmail".equals(bun.getString("sendemail"))) {

		}
		// The Handler and the dialogs must exist before the send item can be used, because every
		// send path closes progressDialog and shows showDialog.
		creatHandler();
		creatDialog();
	}

	// Prefills a reply: recipient, "Re:" title and up to six quoted lines of the original mail
	private void intEmailData() {
		friendIDET.setText(mEmailItem.getSender());
		String strTitle = "";
		// Takes the first three characters of the trimmed title, or the whole title when it is
		// shorter, so substring never runs past the end. For example, "Re: hi" is kept as it is,
		// while "Hello" becomes " Re: Hello".
		if (mEmailItem.getTitle().trim().length() < 3) {
			strTitle = mEmailItem.getTitle().trim()
					.substring(0, mEmailItem.getTitle().trim().length());
		} else {
			strTitle = mEmailItem.getTitle().trim().substring(0, 3);
		}
		if (strTitle.equals("Re:")) {
			emailTitleET.setText(mEmailItem.getTitle());
		} else {
			emailTitleET.setText(" Re: " + mEmailItem.getTitle());
		}

		emailContent = mEmailItem.getContent();
		emailContentreturn += "\n【 在 " + mEmailItem.getSender()
				+ " 的来信中提到: 】\n";
		emailTextET.requestFocus();
		emailTextET.setGravity(Gravity.TOP);
		// String.split drops trailing empty strings. Content made only of newlines, such as
		// "\n\n", gives an empty array and a lone ":". An 8-line mail quotes only its first 6
		// lines, each prefixed with ": ".
		String[] strs = emailContent.split("\n");
		if (strs.length < 1) {
			emailContentreturn += ":";
		} else if (strs.length < 6) {
			for (String st : strs) {
				emailContentreturn += ": " + st + "\n";
			}
		} else {
			for (int i = 0; i < 6; i++) {
				emailContentreturn += ": " + strs[i] + "\n";
			}
		}
		emailTextET.setText(emailContentreturn);
	}

	private void creatDialog() {
		// One builder is reused for every notice: callers set the message and then call show(),
		// which builds a new dialog each time. OK dismisses the dialog and hands control to go().
		showDialog = new android.app.AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						go();
					}
				});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}

	private void go() {
		if (isSendEmailOk) {
			finish();
		}
	}

	private void creatHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes: 0 means the send succeeded, 1 means the server returned some other
				// result, 2 means a WSError or JSONException, and 7 means result "100", which
				// shows a toast and opens the login screen. Every branch first closes the loading
				// dialog.
				switch (msg.what) {
				case 0:
					isSendEmailOk=true;
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 1:
					Log.e("", "tupian chushihua  notify");
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 2:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 7:
					StaticString.closeLoading(progressDialog);
					Toast.makeText(ZmitSendEmail.this, failedesc,
							Toast.LENGTH_SHORT).show();
					goLogin();
					break;
				}
			}
		};
	}

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		StaticString.myStartActivity(i, this, false);
	}

	/**
	 * The three TextWatchers keep friendIds, emailTITLE and emailText in step with the fields.
	 * inputDataIsOK and isEmpty still read the fields again directly before they use them.
	 */
	private void getView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("写邮件");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);
		friendIDET = (EditText) findViewById(R.id.zmit_id_friendsID);
		emailTitleET = (EditText) findViewById(R.id.zmit_id_titleET);
		emailTextET = (EditText) findViewById(R.id.zmit_id_email_text);
		emailTitleET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				emailTITLE = emailTitleET.getText().toString();
			}
		});
		emailTextET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				emailText = emailTextET.getText().toString();
			}

		});
		friendIDET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				friendIds = friendIDET.getText().toString();
			}
		});
		SP = getSharedPreferences("login", MODE_PRIVATE);
		// myId is null when no username is stored under "login", and it is passed on as it is to
		// sendEmailToFriend.
		myId = SP.getString("username", null);
	}

	protected void sendEmail() {
		// The loading dialog is made non-cancelable so it stays up until a validation branch or
		// the Handler closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		inputDataIsOK();
	}

	private void isEmpty() {
		friendIds = friendIDET.getText().toString();
         emailTITLE = emailTitleET.getText().toString();
         emailText = emailTextET.getText().toString();

		// Leaves at once only when all three fields are empty. Any text in any field brings up a
		// confirmation: OK finishes, and "取消" only dismisses the dialog.
		if (friendIds.length() <= 0 && emailTITLE.length() <= 0
				&& emailText.length() <= 0) {
			goBack();
		} else {
			backDialog = new android.app.AlertDialog.Builder(this);
			backDialog.setIcon(R.drawable.title);
			backDialog.setTitle("确定放弃当前输入吗？");
			backDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							goBack();
						}
					});
			backDialog.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			backDialog.create();
			backDialog.show();
			backDialog.setCancelable(false);
		}
	}

	private void inputDataIsOK() {
		friendIds = friendIDET.getText().toString();
         emailTITLE = emailTitleET.getText().toString();
         emailText = emailTextET.getText().toString();
		// Checks run in this order: recipient, then content, then title. Only the first empty
		// field is reported, and isSendEmailOk stays false, so OK keeps the screen open.
		if (friendIds.length() < 1) {
			failedesc = "请输入收信人";
			StaticString.closeLoading(progressDialog);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else if (emailText.length() < 1) {
			failedesc = "请输入邮件内容";
			StaticString.closeLoading(progressDialog);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else if (emailTITLE.length() < 1) {
			failedesc = "请输入邮件标题";
			StaticString.closeLoading(progressDialog);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else {
			send();
		}
	}

	private void send() {
		// Runs the network call off the main thread. The result reaches the UI only through
		// mHandler, and a new LogicProxy is created for each send.
		new Thread(new Runnable() {
			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.sendEmailToFriend(myId, friendIds,
							emailText, emailTITLE);
					String resultcode = result.optString("result");
					if ("100".equals(resultcode)) {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					} else {
						// Any result other than "100" must carry "data". Without it, getString
						// throws a JSONException, which becomes message 2. After that, only "1"
						// counts as success, and every other code goes to message 1.
						String data = result.getString("data");
						Log.e("", "nicheng aa " + data.toString());
						Log.e("", "nicheng aa " + result.toString());
						if ("1".equals(resultcode)) {
							failedesc = "邮件发送成功";
							mHandler.sendEmptyMessage(0);
						} else {
							failedesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(1);
						}
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns true, so the activity never finishes by default;
		// isEmpty decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isEmpty();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent records the time this screen
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_zmit_send_email_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow follows the same discard check as the back key.
		if (item.getItemId() == android.R.id.home) {
			isEmpty();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
