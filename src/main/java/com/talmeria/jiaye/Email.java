/*
 * Shows one mail message passed in through the intent, fetches its body in the background, and
 * lets the user reply to it or delete it. Network calls run on plain threads. They record their
 * outcome in fields (failDesc, mWSError) and post a message number to mHandler, which updates the
 * views and dialogs. The message codes are: 0 loaded, 1 load failed, 7 not logged in (opens login
 * for a result), 8 delete failed, 9 deleted. The login screen's result decides whether the fetch
 * is retried or the screen closes.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class Email extends MBaseActivity {
	/**
	 * Passed as the request type on every requestEmail call.
	 */
	private static final String REQ_TYPE_EMAIL = "0907";

	private TextView mEmailText;
	private ImageView senderIcon;
	private TextView emailTitle;
	private TextView emailSender;
	private TextView emailSenderTime;

	private LogicProxy mLogicProxy = new LogicProxy();
	private WSError mWSError;
	private ImageDownloader mImageDownloader;
	/**
	 * Comes from the "email" extra and must be non-null: the fetch, initData, the icon click,
	 * reply and delete all dereference it.
	 */
	private EmailBean mEmailItem;
	private String mEmailType;
	private LoadingData mProgressDialog;

	private AlertDialog.Builder showDialog;
	/**
	 * The handler sets this before showing the shared dialog, and the dialog's OK button reads it
	 * to decide whether to close the screen.
	 */
	private boolean deleteemailok = false;
	/**
	 * Each worker writes this before posting the message whose case displays it.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_layout_email_info);

		mProgressDialog = new LoadingData(this);
		mProgressDialog.show();

		initView();
		mImageDownloader = new ImageDownloader(this);
		// The thread must start after initView, because it reads mEmailType and mEmailItem, which
		// initView loads from the intent.
		new EmailThread().start();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("邮件");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);

		mEmailText = (TextView) findViewById(R.id.mit_id_email_text);
		senderIcon = (ImageView) findViewById(R.id.mit_id_meail_left);
		emailTitle = (TextView) findViewById(R.id.mit_id_email_title);
		emailSender = (TextView) findViewById(R.id.mit_id_email_sender);
		emailSenderTime = (TextView) findViewById(R.id.mit_id_email_sender_time);
		senderIcon = (ImageView) findViewById(R.id.mit_id_meail_left);
		senderIcon = (ImageView) findViewById(R.id.mit_id_meail_left);

		// One builder serves both delete outcomes; cases 8 and 9 replace its message before each
		// show.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 邮件删除成功后关闭页面
						if (deleteemailok) {
							finish();

						}
						dialog.dismiss();
					}
				});
		showDialog.create();

		mEmailType = getIntent().getStringExtra("type");
		mEmailItem = (EmailBean) getIntent().getSerializableExtra("email");
		senderIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent userinfo = new Intent();
				userinfo.setClass(Email.this, FriendsInfoActivity.class);
				userinfo.putExtra("userName", mEmailItem.getSender());
				StaticString.myStartActivity(userinfo,
						Email.this, false);
			}
		});
	}

	/**
	 * The handler is created with the activity on the main thread, so every case below runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initData();
				StaticString.closeLoading(mProgressDialog);
				break;
			case 1:
				StaticString.closeLoading(mProgressDialog);
				Toast.makeText(Email.this, "获取邮件失败!",
						Toast.LENGTH_LONG).show();
				// Clearing the error matters because EmailThread only reports success while
				// mWSError is null, so a retry after login would otherwise fail again.
				mWSError = null;
				break;
			case 7:
				Toast.makeText(Email.this, failDesc,
						Toast.LENGTH_SHORT).show();
				goLogin();
				break;
			case 8:
				StaticString.closeLoading(mProgressDialog);
				deleteemailok = false;
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			case 9:
				StaticString.closeLoading(mProgressDialog);
				// Records the deletion in shared static state before the confirmation is shown.
				StaticString.emailIsDelete = true;
				deleteemailok = true;
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			}
			// Runs after every case, including 7 and unknown codes, so the loading dialog is
			// always closed even where a case did not close it itself.
			StaticString.closeLoading(mProgressDialog);
		};
	};

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_email_reply:
				Intent intent = new Intent();
				intent.setClass(Email.this, ZmitSendEmail.class);
				intent.putExtra("type", "email");
				intent.putExtra("emailInfo", mEmailItem);
				StaticString.myStartActivity(intent,
						Email.this, false);
				break;
			case R.id.menu_email_delete:
				AlertDialog dialog = new AlertDialog.Builder(Email.this)
						.setIcon(R.drawable.title).setTitle("删除邮件")
						.setMessage("确定要删除这封邮件吗？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								// Deletion starts only after the user confirms; cancelling just
								// dismisses the dialog.
								deleteEmail();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
				break;
			}
			// Every menu item is reported as handled, whether or not it matched a case.
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_email_activity, menu);
		return true;

	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
	}

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(Email.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		// onActivityResult ignores the request code, so any returned result goes through its
		// reload-or-close logic.
		startActivityForResult(i, 100);
	}

	private void deleteEmail() {
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;

				try {
					result = mLogicProxy.deleteEmail(mEmailItem.getPath(),
							mEmailItem.getFilename());
					result.optString("data");
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					// Only the string "1" counts as success; any other value, or a missing field,
					// goes to case 8 with exception_desc, which is empty if absent.
					if ("1".equals(resultcode)) {
						failDesc = "邮件删除成功";
						mHandler.sendEmptyMessage(9);

					} else {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}

			}
		}).start();
	}

	protected void initData() {
		mEmailText.setText(mEmailItem.getContent());
		emailTitle.setText(mEmailItem.getTitle());
		emailSender.setText(mEmailItem.getSender());
		emailSenderTime.setText(mEmailItem.getSendTime());
		// Icon priority: a drawable already on the bean, then a download from its URL with the
		// default image as placeholder, then the default image alone.
		if (mEmailItem.getDrawable() == null) {
			if (mEmailItem.getIconURL() != null) {
				mImageDownloader.download(mEmailItem.getIconURL(), senderIcon,
						R.drawable.user_iamge);
			} else {
				senderIcon.setImageResource(R.drawable.user_iamge);
			}
		} else {
			senderIcon.setImageDrawable(mEmailItem.getDrawable());
		}
		mEmailText.setVisibility(View.VISIBLE);
	}

	private void toButton(View target) {
		target.getId();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	private class EmailThread extends Thread {

		JSONObject jsonObject;

		@Override
		public void run() {
			try {
				// "num" defaults to 0 when the intent lacks it.
				jsonObject = mLogicProxy
						.requestEmail(REQ_TYPE_EMAIL, mEmailType, getIntent()
								.getIntExtra("num", 0));
				// 未登录时先跳转登录
				if ("100".equals(jsonObject.optString("result"))) {
					// The string check comes before getInt, so a not-logged-in reply takes the
					// login path and skips the error handling below.
					failDesc = jsonObject.optString("exception_desc");
					mHandler.sendEmptyMessage(7);
					return;
				}
				// getInt throws JSONException on a missing or non-numeric result, which becomes a
				// PARSE error. For example, "1" continues, "0" throws WSError code 1 and posts
				// message 1, and "100" has already returned above.
				if (jsonObject.getInt("result") != 1) {

					throw new WSError("data wrong", 1);
				}
				Log.e("", "emailinfo  " + jsonObject.toString());
				JSONObject responseObj = jsonObject.getJSONObject("data");
				// Only the body is filled from the reply; title, sender and time keep the values
				// from the intent.
				mEmailItem.setContent(responseObj.optString("content"));
			} catch (WSError e) {
				mWSError = e;
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
			// The early return for login skips this step, so message 7 is the only one sent in
			// that case.
			if (mWSError == null) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing data or a "fanhui" value of 0 closes the screen. For example, leaving the login
		// screen without a result gives 0, so the screen finishes. Any nonzero value shows the
		// loader again and repeats the fetch.
		int aa = data == null ? 0 : data.getIntExtra("fanhui", 0);
		if (aa == 0) {
			finish();
		} else {
			mProgressDialog.show();
			new EmailThread().start();// 重新请求网络
		}
	}
}
