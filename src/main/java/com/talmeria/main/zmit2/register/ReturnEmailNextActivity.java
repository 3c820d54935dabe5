/*
 * Second step of email password recovery. It shows the username and email passed from the first
 * step and accepts a code of exactly 10 characters after trimming. The code, user and email go to
 * lc.getPsdByEmail on a worker thread, and the handler shows the outcome in the shared alert
 * dialog. On success, isok is set so the dialog's OK also finishes this screen, and every activity
 * in AppApplication.activityList is finished. On failure, isok is cleared and failDesc is shown.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
 * 邮箱找回密码二界面
 */
public class ReturnEmailNextActivity extends MBaseActivity implements View.OnClickListener {
    private TextView emailTv, userTv;
    private Button nextBt;
    private ClearEditText inputEt;
    private String inputStr;
    private String failDesc;
    private String tag = this.getClass().getName();
    /**
     * Read from the "username" and "email" extras and sent unchanged with the code.
     */
    private String user, email;
    private AlertDialog.Builder showDialog;
    private LoadingData progressDialog;
    private LogicProxy lc = new LogicProxy();
    private Handler mHandler;
    private TipsFactory tips = TipsFactory.getInstance();

    /**
     * Read by the dialog's OK listener. Only a successful server reply sets it to true.
     */
    private boolean isok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returnemailnext);
        AppApplication.activityList.add(this);

        Intent intent = getIntent();
        user = intent.getStringExtra("username");
        email = intent.getStringExtra("email");
        initView();
        // Both the handler and the dialog are built in onCreate, before any click can call send.
        createHandler();
        createDialog();
        userTv.setText(user);
        emailTv.setText(email);
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("邮箱找回密码");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(ReturnEmailNextActivity.this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        userTv = (TextView) findViewById(R.id.next_user);
        emailTv = (TextView) findViewById(R.id.next_email);
        inputEt = (ClearEditText) findViewById(R.id.username);
        nextBt = (Button) findViewById(R.id.return_email_submit);
        nextBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_email_submit:// 提交验证码
            // inputEt is bound to the view with id username.
            inputStr = inputEt.getText().toString();
            inputStr = inputStr.trim();

            // Example: "  abc12 " trims to 5 characters, so it is rejected locally and no request
            // is sent.
            if (inputStr.length() != 10) {
                failDesc = "验证码不合法";
                showDialog.setMessage(failDesc);
                showDialog.show();
                isok = false;
            } else {
                tips.showLoadingDialog(ReturnEmailNextActivity.this);
                send();
            }
            break;

        default:
            break;
        }
    }

    private void createDialog() {
        showDialog = new AlertDialog.Builder(this);
        showDialog.setIcon(R.drawable.title);
        showDialog.setTitle("忘记密码");
        showDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        nextBt.setClickable(true);
                        // After a success, OK also finishes this screen. Otherwise it only closes
                        // the dialog.
                        if (isok) {
                            dialog.dismiss();
                            finish();
                        } else
                            dialog.dismiss();
                    }
                });
        showDialog.create();
        progressDialog = new LoadingData(ReturnEmailNextActivity.this);
    }

    private void createHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tips.dismissLoadingDialog();
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    nextBt.setClickable(true);
                    // isok is set before the dialog is shown, so its OK button acts on the success
                    // state.
                    isok = true;
                    StaticString.closeLoading(progressDialog);
                    failDesc = "密码已经发送到您的注册邮箱，请注意查收";
                    showDialog.setMessage(failDesc);
                    showDialog.show();
                    // This includes this activity, which onCreate added, and any earlier recovery
                    // screens that registered themselves.
                    for (Activity item : AppApplication.activityList) {
                        item.finish();
                    }
                    break;
                case 1:
                    nextBt.setClickable(true);
                    isok = false;
                    StaticString.closeLoading(progressDialog);
                    showDialog.setMessage(failDesc);
                    showDialog.show();
                    break;

                default:
                    break;
                }

            }
        };
    }

    // 发送数据
    private void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The trimmed code goes in the first position, where the first step passed
                    // null.
                    JSONObject results = lc.getPsdByEmail(inputStr, user, email);
                    // The same "1" test as the first step. A numeric or string 1 both count as
                    // success.
                    if ("1".equals(results.optString("result")))
                        mHandler.sendEmptyMessage(0);
                    else {
                        // failDesc is written on the worker thread before the message is sent, so
                        // the handler reads the new text.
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
