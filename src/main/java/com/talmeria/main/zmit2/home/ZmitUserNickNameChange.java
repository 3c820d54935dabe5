/*
 * Lets the signed-in user change their nickname from a toolbar menu action and hands the confirmed
 * name back to the calling screen. onCreate builds the views, the UI-thread handler and the
 * dialogs, then fills the field with StaticString.nickname. The save action validates the input
 * and sends the request on a background thread. The thread stores the server's description in
 * failedesc and posts a message code that the handler turns into a dialog, a toast plus login
 * redirect, or silent dismissal. On success, OK on the dialog finishes the screen with result 200
 * and a "nickname" extra.
 */
package com.talmeria.main.zmit2.home;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ZmitUserNickNameChange extends MBaseActivity {

    /**
     * Last confirmed nickname. It is seeded from StaticString.nickname and replaced only on
     * success, so a failure can restore the field to it and unchanged input can be rejected.
     */
    private String nickname;
    private EditText nickName;
    /**
     * Latest text of the field, set by the TextWatcher and again in sendChangeNickName on the UI
     * thread; the worker thread sends it and the success branch commits it.
     */
    private String changeNickName;
    private LoadingData changeNickDialog;
    /**
     * Shared builder for validation and failure messages; its OK button only dismisses.
     */
    private AlertDialog.Builder showDialog;
    private AlertDialog.Builder showDialog1;

    private LogicProxy lc = new LogicProxy();
    private Handler mHandler;
    private Person person;
    private boolean isOK = false;
    private ImageView clearInput;

    private String dialogTitle;
    /**
     * Set on the worker thread before a message is posted, and read by the handler when that
     * message arrives.
     */
    private String failedesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_userinfo_nick_change);
        getView();
        nickname = StaticString.nickname;
        creatHandler();
        createDialog();
        nickName.setText(nickname);
    }

    private void getView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.zmit_nikename);
        setSupportActionBar(mToolbar);
        // 显示返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 统一修改返回键图片
        Drawable upArrow = ContextCompat.getDrawable(this,
                whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // 添加menu菜单监听
        mToolbar.setOnMenuItemClickListener(onMenuItemClick);
        nickName = (EditText) findViewById(R.id.zmit_id_change_nickname);
        clearInput = (ImageView) findViewById(R.id.mit_id_change_clear_input);
        setListener();//监听
        nickName.addTextChangedListener(new TextWatcher() {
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
                // Keeps changeNickName in step with every edit, including the programmatic setText
                // calls in onCreate and the handler.
                changeNickName = nickName.getText().toString();
            }
        });
    }
    //退出
    private void goToBack() {
        finish();
    }

    private void creatHandler() {
        // The Handler is created in onCreate on the UI thread, so dispatchMessage runs there and
        // may touch views and dialogs that the worker thread must not.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Once the activity is finishing, messages are dropped so no dialog is shown on a
                // closing window.
                if (!isFinishing()) {
                    switch (msg.what) {
                        // Success commits changeNickName both locally and globally before showing
                        // showDialog1, whose OK returns the new name to the caller.
                        case 0:
                            if (!isFinishing()) {
                                StaticString.closeLoading(changeNickDialog);
                                nickName.setText(changeNickName);
                                nickname = changeNickName;

                                StaticString.nickname = nickname;
                                showDialog1
                                        .setTitle(R.string.zmit_chagne_nickname);
                                showDialog1.setMessage(failedesc);
                                showDialog1.show();
                            }
                            break;
                        // Sent when the server answers "100": the server's description is shown as
                        // a toast and the login screen is opened.
                        case 7:
                            StaticString.closeLoading(changeNickDialog);
                            Toast.makeText(ZmitUserNickNameChange.this,
                                    failedesc, Toast.LENGTH_SHORT).show();
                            goLogin();
                            break;
                        // Any other server answer: the field reverts to the last confirmed
                        // nickname and the server's description is shown.
                        case 2:
                            if (!isFinishing()) {
                                StaticString.closeLoading(changeNickDialog);
                                nickName.setText(nickname);
                                showDialog
                                        .setTitle(R.string.zmit_chagne_nickname);
                                showDialog.setMessage(failedesc);
                                showDialog.show();
                            }

                            break;
                        // Also reached by code 1, which is posted when the request throws WSError;
                        // only the loading dialog is closed.
                        default:
                            if (!isFinishing()) {
                                StaticString.closeLoading(changeNickDialog);
                            }
                            break;
                    }
                }
            }
        };
    }
    //登录
    protected void goLogin() {
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        i.putExtra("postcontent", 12345);
        StaticString.myStartActivity(i, this, false);
    }

    private void createDialog() {
        showDialog = new AlertDialog.Builder(this);
        showDialog.setIcon(R.drawable.title);
        showDialog.setTitle(R.string.zmit_chagne_nickname);
        showDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        showDialog.create();

        // This builder differs from showDialog only in that OK also closes the screen, handing the
        // new nickname back. It is used for the success message.
        showDialog1 = new AlertDialog.Builder(this);
        showDialog1.setIcon(R.drawable.title);
        showDialog1.setTitle(R.string.zmit_chagne_nickname);
        showDialog1.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goback();
                    }
                });
        showDialog1.create();

        // Progress dialog shown during the request and closed through StaticString.closeLoading in
        // every handler branch.
        changeNickDialog = new LoadingData(this);
    }

    private void goback() {
        // The caller receives result code 200 and reads the confirmed name from the "nickname"
        // extra.
        Intent data = new Intent();
        data.putExtra("nickname", nickname);
        setResult(200, data);
        finish();
    }

    private void sendChangeNickName() {
        // The text is read again here instead of trusting the watcher. Example: current "Tom",
        // input "Tom" gives the "same" dialog; an empty input gives the "empty" dialog; "Tommy" is
        // sent.
        changeNickName =nickName.getText().toString();
        if (changeNickName != null && changeNickName.length() >= 1) {
            if (changeNickName.equals(nickname)) {
                dialogTitle = getResources().getString(
                        R.string.zmit_chagne_nickname_same);
                showDialog.setMessage(dialogTitle);
                showDialog.show();
                return;
            }

            // The loading dialog is shown before the thread starts, and the network call runs off
            // the UI thread. Only the third argument is given; the two password arguments are
            // null.
            changeNickDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = lc.requestChangePassword(null, null,
                                changeNickName);
                        Log.e("", "login  result" + result.toString()
                                + "login  :" + result.optJSONArray("data"));
                        // The server's "result" string picks the message: "100" gives 7, "1" gives
                        // 0, and anything else gives 2.
                        if ("100".equals(result
                                .optString("result"))) {
                            failedesc = result.optString("faileDesc");
                            mHandler.sendEmptyMessage(7);
                        } else {
                            if ("1".equals(result.optString("result"))) {// 成功
                                failedesc = "昵称修改成功";
                                isOK = true;
                                mHandler.sendEmptyMessage(0);
                            } else {
                                isOK = false;
                                failedesc = result.optString("faileDesc");
                                mHandler.sendEmptyMessage(2);

                            }
                            isOK = false;
                        }

                    } catch (WSError e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        } else {
            dialogTitle = getResources().getString(
                    R.string.zmit_chagne_nickname_empty);
            showDialog.setMessage(dialogTitle);
            showDialog.show();
        }
    }

    private void setListener() {
        clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, so changeNickName becomes empty, and a save right
                // after shows the empty-name dialog.
                nickName.setText("");// 清除内容
            }
        });
    }

	@Override
    public void onResume() {
    	super.onResume();
    	// MobclickAgent onResume and onPause are called in pairs so the analytics library can
    	// track each visit to this screen.
    	MobclickAgent.onResume(this);
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);    	
    }
    /**
     * Only the nickname item starts a request. The listener returns true for every item, so each
     * click counts as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menu) {
            switch (menu.getItemId()) {
                case R.id.menu_nick_name_change:
                    //改变昵称
                    sendChangeNickName();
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
