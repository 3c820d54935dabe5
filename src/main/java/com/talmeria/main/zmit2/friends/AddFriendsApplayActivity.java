/*
 * Sends a friend request to the user named in the intent extras, with an editable greeting
 * prefilled from the current user's name. Submitting shows a loading dialog and runs the request
 * on a worker thread. The worker stores any error text in exception_desc and posts one of two
 * codes to a main-thread Handler, which dismisses the dialog and shows a toast. On success the
 * handler also starts requestMyContract, a static background reload of the stored contacts, and
 * then closes the screen.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友申请
 */
public class AddFriendsApplayActivity extends MBaseActivity implements
        View.OnClickListener {

    private EditText et_content;
    private Button btn_submit;
    /**
     * Message codes posted from the worker thread to handler; each code has its own case there.
     */
    protected static final int FRIENDS_APPLY_SUCCESS = 0;
    protected static final int FRIENDS_APPLY_FAILED = 1;
    private LogicProxy lc;
    /**
     * Holds the "userName" extra, not a numeric id; it is sent as the target of the request.
     */
    private String userId;
    private TipsFactory tipsFactory;
    /**
     * Written by the worker thread before it posts FRIENDS_APPLY_FAILED and read by the handler
     * for that code. The write comes before sendEmptyMessage, so the text is set by the time the
     * toast shows.
     */
    private String exception_desc;
    private String numeral_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_addfriendsapply);
        //设置Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.chat_msg_friends_apply_activity_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        et_content = (EditText) findViewById(R.id.et_content);
        // StaticString.user_name is read once when the view is built. A later change to it does
        // not update the greeting.
        et_content.setText("我是" + StaticString.user_name + ",希望添加你为好友");
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void initData() {
        setNeedBackGesture(true);
        lc = new LogicProxy();
        Intent intent=getIntent();
        userId=intent.getStringExtra("userName");
        numeral_user_id=intent.getStringExtra("numeral_user_id");
        tipsFactory = TipsFactory.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {

        // The dialog is shown before the thread starts; both handler branches dismiss it, so each
        // outcome, including a WSError, closes it.
        tipsFactory.showLoadingDialog(AddFriendsApplayActivity.this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    JSONObject result = lc.requestAddFriendsApply(StaticString.user_name, userId, et_content.getText().toString());
                    Log.e("--hehehe--", "result  " + result.toString());
                    // Success needs the result field to equal the string "1". Any other value
                    // takes the failure path with the server's exception_desc; a missing field
                    // also fails, since optString returns "" for it.
                    if (result.optString("result").equals("1")) {
                        handler.sendEmptyMessage(FRIENDS_APPLY_SUCCESS);
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(FRIENDS_APPLY_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    // A WSError supplies its own message text through getTip, using this activity
                    // as the context.
                    exception_desc = e.getTip(AddFriendsApplayActivity.this);
                    handler.sendEmptyMessage(FRIENDS_APPLY_FAILED);
                }
            }
        }).start();

    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so the dialog and toast calls run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FRIENDS_APPLY_SUCCESS:
                    tipsFactory.dismissLoadingDialog();
                    Toast.makeText(AddFriendsApplayActivity.this, "好友申请成功", Toast.LENGTH_SHORT).show();
                    // The reload runs on its own thread and does not depend on this activity, so
                    // calling finish() right after it does not stop it.
                    requestMyContract();
                    finish();
                    break;
                case FRIENDS_APPLY_FAILED:
                    tipsFactory.dismissLoadingDialog();
                    Toast.makeText(AddFriendsApplayActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reloads the current user's contact list from the server and replaces the locally stored
     * copy. A login does it too.
     */
    public static void requestMyContract() {
        // Runs on a new thread each call, so callers return at once and get no result or
        // completion signal.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    List<User> UserBean = new ArrayList<User>();
                    JSONObject result = new LogicProxy().requestMyContract("0803", StaticString.user_name);
                    String returnCode = result.getString("result");
                    // Stored contacts change only when the result is "1"; any other code leaves
                    // them as they were.
                    if ("1".equals(returnCode)) {
                        // All rows for the current user are deleted before the data is parsed. If
                        // a JSONException occurs partway through the loop, the store keeps only
                        // the rows inserted up to that point.
                        UserDao.deleteMUser(StaticString.user_name);
                        String dataString = result.getString("data");
                        JSONArray jsonArrayGroup = new JSONArray(dataString);
                        // Each element is read with optString, so any absent key is stored as an
                        // empty string rather than raising an error. Each element must be a JSON
                        // object, or the cast fails.
                        for (int i = 0; i < jsonArrayGroup.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArrayGroup
                                    .get(i);
                            User bean = new User();
                            bean.setIsfriend(jsonObject.optString("is_friend"));
                            bean.setIsApprove(jsonObject.optString("is_approve"));
                            bean.setIsShow(jsonObject.optString("is_show"));
                            bean.setIs_each(jsonObject.optString("is_each"));
                            bean.setAppReason(jsonObject.optString("app_reason"));
                            bean.setAddDate(jsonObject.optString("add_date"));
                            bean.setHeadImgUrl(jsonObject
                                    .optString("headimgURL"));
                            bean.setNumUserId(jsonObject
                                    .optString("num_user_id"));
                            bean.setUserStatus(jsonObject
                                    .optString("user_status"));
                            bean.setExpr(jsonObject.optString("expr"));
                            bean.setUser_id(jsonObject.optString("user_id"));
                            bean.setHeadImgFlag(jsonObject
                                    .optString("headimgFlag"));
                            bean.setType(jsonObject
                                    .optString("type"));
                            UserBean.add(bean);
                            // Each user is written to the database as soon as it is parsed, not in
                            // one batch after the loop.
                            UserDao.insert(bean);
                        }
                    } else if ("100".equals(returnCode)) {

                    }
                } catch (JSONException e) {
                    // Parse and service errors are only printed, so the stored contacts may end up
                    // empty or partly refilled with no notice to the caller.
                    e.printStackTrace();
                } catch (WSError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
