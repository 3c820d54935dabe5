/*
 * Lets the user change their password through three fields: old, new and repeat new. A toolbar
 * menu action runs local checks and then sends the request on a background thread. onCreate sets
 * up the views, the UI-thread handler and a single reusable dialog builder. The worker posts a
 * message code chosen from the server's "result". The handler closes the loading dialog, sets
 * changePasswordSuccess and shows a message. That flag decides whether OK on the dialog closes the
 * screen. If the "login" preferences say so, the old-password field is prefilled for new users.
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ZmitUserPasswordChange extends MBaseActivity {
	private EditText passwordOld;//旧密码
	private EditText passwordNew;//新密码
	private EditText passwordNewAgain;//验证新密码
	private String oldPassword;
	private String newPassword;
	private String newPasswordAgain;
	private LoadingData changePasswordDialog;
	private LogicProxy lc = new LogicProxy();
	private Handler mHandler;
	private AlertDialog.Builder showDialog;
	private String dialogTitle;
	/**
	 * The "login" preferences, read once in getView for the "modifyKeyF" flag.
	 */
	private SharedPreferences SP;
	/**
	 * Read by the dialog's OK button: true makes it finish the activity. It is cleared at each
	 * save and in every branch other than success, so validation dialogs never close the screen.
	 */
	private boolean changePasswordSuccess = false;
	/**
	 * Filled from the server's "exception_desc" only for code "100", then shown in the toast for
	 * message 7.
	 */
	private String faildesc="";
	/**
	 * Letters and digits only, 4 to 39 long. Combined with the 6–18 length check in
	 * sendChangePassword, the accepted range is 6 to 18.
	 */
	private static final String PATTERN = "[a-zA-Z0-9]{4,39}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_password_change);
		getView();
		creatHandler();
		createDialog();
	}

	private void getView() {
		SP = getSharedPreferences("login", MODE_PRIVATE);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.zmit_home_change_password);
		setSupportActionBar(mToolbar);
		// 显示返回键
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 统一修改返回键图片
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		// 添加menu菜单监听
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);
		
		passwordOld = (EditText) findViewById(R.id.zmit_id_change_password_old);
		passwordNew = (EditText) findViewById(R.id.zmit_id_change_password_new);
		passwordNewAgain = (EditText) findViewById(R.id.zmit_id_change_password_new_again);
		// A missing key defaults to "Y". Only an explicit "N" prefills the old password from
		// StaticString.user_passwd_new_user.
		if ("N".equals(SP.getString("modifyKeyF", "Y"))) {
			oldPassword = StaticString.user_passwd_new_user;
			passwordOld.setText(oldPassword);
		}

		// These watchers mirror each field into its string, but sendChangePassword reads all three
		// fields again before validating.
		passwordOld.addTextChangedListener(new TextWatcher() {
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
				oldPassword = passwordOld.getText().toString();
			}
		});

		passwordNew.addTextChangedListener(new TextWatcher() {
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
				newPassword = passwordNew.getText().toString();
			}
		});

		passwordNewAgain.addTextChangedListener(new TextWatcher() {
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
				newPasswordAgain = passwordNewAgain.getText().toString();
			}
		});
	}

	private void creatHandler() {
		// Created on the UI thread in onCreate, so every branch can safely update dialogs and
		// toasts that the worker thread posts to.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (!isFinishing()) {
					switch (msg.what) {
					
					// Server result "100": toast the server's description and open the login
					// screen.
					case 7:
						StaticString.closeLoading(changePasswordDialog);
						Toast.makeText(ZmitUserPasswordChange.this, faildesc, Toast.LENGTH_SHORT).show();
						goLogin();
						
						break;
					// Sets the flag before show(), so OK finishes the activity. It also clears the
					// global new-user flag.
					case 0:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = true;
							StaticString.isNewUser = false;
							showDialog
									.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_password_success);
							showDialog.show();
						}
						break;
					// Server result "2" means the old password was wrong. New users also get a
					// toast with the hint about their initial password.
					case 2:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							if (StaticString.isNewUser) {
								Toast.makeText(getApplicationContext(),"新用户初始密码为!@#$%", Toast.LENGTH_LONG).show();
							}

							showDialog
									.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_old_password_wrong);
							showDialog.show();
						}
						break;

					// Posted when requestChangePassword throws WSError; a network-failure toast is
					// shown.
					case 1:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							Toast.makeText(ZmitUserPasswordChange.this,
									R.string.net_bad, Toast.LENGTH_LONG).show();
						}
						break;
					// Server result "3": a generic failure message is shown.
					case 3:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							showDialog
									.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_password_faild);
							showDialog.show();
						}
						break;
					default:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
						}
						break;
					}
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
	 * A single builder serves validation errors and server replies; each caller sets the message
	 * before show().
	 */
	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_change_password);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (changePasswordSuccess) {
							finish();
						}
					}
				});
		showDialog.create();
		changePasswordDialog = new LoadingData(this);
	}

	private void sendChangePassword() {
		// Checks run in order: old password not empty, new not empty, length 6–18, PATTERN, then
		// the two new fields match. Example: "abc12" fails on length, "abc_123" fails on format,
		// and "abc1234" with a matching repeat is sent.
		changePasswordSuccess = false;
		oldPassword = passwordOld.getText().toString();
		newPassword = passwordNew.getText().toString();
		newPasswordAgain = passwordNewAgain.getText().toString();

		if (oldPassword != null && oldPassword.length() >= 1) {
			if (newPassword != null && newPassword.length() >= 1) {

				if (newPassword.length() < 6 || newPassword.length() > 18) {
					dialogTitle = getResources().getString(
							R.string.zmit_change_old_password_count_error);
					showDialog.setMessage(dialogTitle);
					showDialog.show();
				} else {
					if (!newPassword.matches(PATTERN)) {
						dialogTitle = getResources()
								.getString(
										R.string.zmit_change_old_password_format_error);
						showDialog.setMessage(dialogTitle);
						showDialog.show();
					} else {

						if (!newPassword.equals(newPasswordAgain)) {
							dialogTitle = getResources()
									.getString(
											R.string.zmit_change_new_again_password_no_marry);
							showDialog.setMessage(dialogTitle);
							showDialog.show();
							passwordNew.clearComposingText();
							passwordNewAgain.clearComposingText();
						} else {
							// Old and new passwords are passed and the third argument is null; the
							// call runs off the UI thread.
							changePasswordDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONObject result = lc
												.requestChangePassword(
														oldPassword,
														newPassword, null);
										Log.e("", "login  result"
												+ result.toString() + "login  :"
												+ result.optJSONArray("data"));
										// Maps "100" to 7, "1" to 0, "2" to 2 and "3" to 3; any
										// other value posts no message.
										if ("100"
												.equals(result
														.optString("result"))) {
											faildesc = result.optString("exception_desc");
											mHandler.sendEmptyMessage(7);
										} else if ("1".equals(result
												.optString("result"))) {// 成功
											mHandler.sendEmptyMessage(0);

										} else if ("2".equals(result
												.optString("result"))) {
											mHandler.sendEmptyMessage(2);

										} else if ("3".equals(result
												.optString("result"))) {
											mHandler.sendEmptyMessage(3);

										}

									} catch (WSError e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(1);
									}
								}

							}).start();
						}
					}
				}
			} else {
				dialogTitle = getResources().getString(
						R.string.zmit_change_new_password_empty);
				showDialog.setMessage(dialogTitle);
				showDialog.show();
			}
		} else {
			dialogTitle = getResources().getString(
					R.string.zmit_change_old_password_empty);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
		}
	}
	@Override
    public void onResume() {
    	super.onResume();
    	// Paired with the MobclickAgent onPause call below for the analytics library's session
    	// tracking.
    	MobclickAgent.onResume(this);
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);    	
    }
    /**
     * Uses the same item id as the nickname screen because both inflate the same menu resource;
     * here the item saves the password.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menu) {
            switch (menu.getItemId()) {
                case R.id.menu_nick_name_change:
                    //保存
					sendChangePassword();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_zmit_user_nickname_change_activity, menu);
        return true;
    }
}
