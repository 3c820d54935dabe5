/*
 * Lets a user who arrives with an external sign-in, given by the UUID, type and typeName extras,
 * either register a new account or bind that sign-in to an existing account. Registering passes
 * the same three extras to AlterUserNameAndEmail. Binding shows a username and password dialog,
 * sends the entry and the device ID from a worker thread, and posts a code to myHandler on the
 * main thread. On success, Login copies the server's user data into StaticString and the "login"
 * preferences, saves the UUID under a key chosen by type, and finishes. Any other code hides the
 * loading view and shows a toast.
 */
package com.talmeria.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelect extends MBaseActivity {

    private Button newUserButton;
    private Button oldUserButton;
    private ImageView back;
    private LogicProxy lc;
    private Bundle bundle;
    /**
     * Message codes posted to myHandler. They are separate from the server's result strings, which
     * bindAndCheck maps onto them.
     */
    private static final int REGIST_NEW_USER_SUCCESS = 1;
    private static final int USER_ALREADY_EXISTS = 2;
    private static final int BIND_OLD_USER_SUCCESS = 3;
    private static final int NO_OLD_USER = 4;
    private static final int OLD_USER_PWD_ERROR = 5;
    private static final int USER_IS_LOGIN = 6;
    private static final int LOGIN_ERROR = 7;
    /**
     * The request type sent with every bindOldUser call.
     */
    private static final String REQTYPE_OLD = "1203";
    private String UUID, type, typeName;
    private String userName, passWord;
    /**
     * The server response from the last bind call. The worker thread writes it before posting a
     * message, and Login reads it on the main thread.
     */
    private JSONObject result;
    private SharedPreferences SP;
    private EditText userNameEditText;
    private EditText passWordEditText;
    private LoadingData loading;
    private Dialog dialog;
    private View bindDialogView;
    private Button bindCancel;
    private Button bindDefine;

    /**
     * Built on the main thread, so handleMessage runs there and can show toasts and change views.
     * Both success codes go through Login, which dismisses the loading view itself, while each
     * failure case dismisses it here.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGIST_NEW_USER_SUCCESS:
                    Toast.makeText(UserSelect.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
                    Login();
                    break;
                case USER_ALREADY_EXISTS:
                    loading.dismiss();
                    Toast.makeText(UserSelect.this, "此账号已绑定！", Toast.LENGTH_SHORT).show();
                    break;
                case BIND_OLD_USER_SUCCESS:
                    Toast.makeText(UserSelect.this, "老用户绑定成功", Toast.LENGTH_SHORT).show();
                    Login();
                    break;
                case NO_OLD_USER:
                    loading.dismiss();
                    Toast.makeText(UserSelect.this, "无此用户名！", Toast.LENGTH_SHORT).show();
                    break;
                case OLD_USER_PWD_ERROR:
                    loading.dismiss();
                    Toast.makeText(UserSelect.this, "密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    break;
                case USER_IS_LOGIN:
                    loading.dismiss();
                    Toast.makeText(UserSelect.this, "用户已登录！", Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_ERROR:
                    loading.dismiss();
                    Toast.makeText(UserSelect.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * The intent must carry extras, because getExtras returns null without them and the getString
     * calls below would then throw.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_login_user_select);
        loading = new LoadingData(this);
        lc = new LogicProxy();
        bundle = getIntent().getExtras();
        SP = getSharedPreferences("login", Context.MODE_PRIVATE);
        // type stays a string here and is parsed to an int in Login.
        UUID = bundle.getString("UUID");
        type = bundle.getString("type");
        typeName = bundle.getString("typeName");
        initView();
    }


    private void initView() {
        initToolBar();
        initOldUserSelect();
        initNewUserSelect();
    }

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("用户选择");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // whiteOrBlueback comes from MBaseActivity and supplies the drawable id for the up arrow.
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Reads the response held in result, so it must run only after a bind call has returned a
     * success code. The "data" value is itself a JSON string and is parsed a second time. Fields
     * read with opt fall back to an empty string or 0 when they are missing.
     */
    private void Login() {
        try {
            String dataString = result.getString("data");
            JSONObject jsonObject = new JSONObject(dataString);
            StaticString.appData.setUserName(jsonObject.optString("UTMPUSERID"));
            StaticString.appData.setLOGINTIME(jsonObject.optInt("lOGINTIME"));
            StaticString.appData.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
            StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
            StaticString.appData.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));
            StaticString.user_name = jsonObject.optString("UTMPUSERID");
            // The stored password is the one typed into the bind dialog, not a value from the
            // server.
            StaticString.user_passwd = passWord;
            StaticString.head_image_url = jsonObject.optString("headimgURL");
            StaticString.my_article_num = jsonObject.optString("articleNum");
            StaticString.my_club_num = jsonObject.optString("clubNum");
            StaticString.my_email_num = jsonObject.optString("mailNum");
            StaticString.my_friend_num = jsonObject.optString("friendNum");
            StaticString.my_black_num = jsonObject.optString("blackNum");
            StaticString.collect_num = jsonObject.optString("favNum");
            StaticString.isLogin = true;        //登录标识。
            // Each key gets its own commit. loginTime is the current time in milliseconds, stored
            // as a string.
            SP.edit().putString("username", jsonObject.optString("UTMPUSERID")).commit();
            SP.edit().putString("password", passWord).commit();
            SP.edit().putBoolean("isLogin", true).commit();
            SP.edit().putString("modifyKeyF", jsonObject.optString("modifyKeyF")).commit();
            SP.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
            LoginActivity.loggedIn(getApplicationContext(), StaticString.user_name, passWord,
                    StaticString.head_image_url, jsonObject.optString("modifyKeyF"), jsonObject.optString("nickname"));
            // type must be a decimal string. Values 1 to 5 pick the preference key: for example,
            // type "3" stores the UUID under UUID_WEIBO. Any other number stores nothing.
            switch (Integer.parseInt(type)) {
                case 1:
                    SP.edit().putString("UUID_FACEBOOK", UUID).commit();
                    break;
                case 2:
                    SP.edit().putString("UUID_TWITTER", UUID).commit();
                    break;
                case 3:
                    SP.edit().putString("UUID_WEIBO", UUID).commit();
                    break;
                case 4:
                    SP.edit().putString("UUID_WEIXIN", UUID).commit();
                    break;
                case 5:
                    SP.edit().putString("UUID_QZONE", UUID).commit();
                    break;
            }

            // Login dismisses the loading view itself, since the success cases in myHandler leave
            // it shown.
            loading.dismiss();
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initNewUserSelect() {
        newUserButton = (Button) findViewById(R.id.user_select_newUser_button);
        newUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                registNew();
            }
        });

    }

    /**
     * Passes the three incoming extras on unchanged to the registration screen.
     */
    private void registNew() {
        Intent intent = new Intent();
        intent.putExtra("UUID", UUID);
        intent.putExtra("type", type);
        intent.putExtra("typeName", typeName);
        intent.setClass(UserSelect.this, AlterUserNameAndEmail.class);
        StaticString.myStartActivity(intent, UserSelect.this, true);
    }

    private void initOldUserSelect() {
        oldUserButton = (Button) findViewById(R.id.user_select_oldUser_button);
        oldUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bindAccount();
            }
        });

    }

    /**
     * Each click builds a fresh dialog first, so the views found here and the fields that hold
     * them belong to the dialog just shown.
     */
    private void bindAccount() {
        getBindDialog();
        userNameEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_username);
        passWordEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_password);
        bindCancel = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_cancel);
        bindCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        bindDefine = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_select);
        bindDefine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bindAndCheck();
            }
        });
    }

    private void bindAndCheck() {
        // The typed values are read on the main thread before the worker starts, because the
        // worker reads them from the fields userName and passWord.
        userName = userNameEditText.getText().toString();
        passWord = passWordEditText.getText().toString();
        Log.e("bindAndCheck", "userName--->" + userName);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, which AppStart asks for at startup on API 23 and
        // above.
        final String deviceId = tm.getDeviceId();
        // The loading view stays up until a handler case or Login dismisses it.
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The network call runs off the main thread, and its outcome reaches the
                    // screen only through myHandler messages.
                    result = lc.bindOldUser(REQTYPE_OLD, UUID, type, userName, passWord, deviceId);
                    Log.e("UserSelect5", "bindOld result---> " + String.valueOf(result));
                    // Result strings map like this: "1" bound, "7" already bound, "9" no such
                    // user, "8" wrong password, "2" already logged in. Any other string, a WSError
                    // or a JSON error becomes LOGIN_ERROR.
                    String resultCode = result.getString("result");
                    if ("1".equals(resultCode)) {
                        myHandler.sendEmptyMessage(BIND_OLD_USER_SUCCESS);
                    } else if ("7".equals(resultCode)) {
                        myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
                    } else if ("9".equals(resultCode)) {
                        myHandler.sendEmptyMessage(NO_OLD_USER);
                    } else if ("8".equals(resultCode)) {
                        myHandler.sendEmptyMessage(OLD_USER_PWD_ERROR);
                    } else if ("2".equals(resultCode)) {
                        myHandler.sendEmptyMessage(USER_IS_LOGIN);
                    } else {
                        myHandler.sendEmptyMessage(LOGIN_ERROR);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(LOGIN_ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(LOGIN_ERROR);
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    private void getBindDialog() {
        bindDialogView = getLayoutInflater().inflate(R.layout.zmit_login_old_user_dialog, null);
        dialog = new Dialog(UserSelect.this, R.style.old_user_dialog_style);
        dialog.setContentView(bindDialogView);
        // A touch outside the dialog closes it, as the cancel button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
