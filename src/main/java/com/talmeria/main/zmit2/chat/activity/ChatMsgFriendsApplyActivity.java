/*
 * Shows one pending friend request, built from the launching intent's extras, and lets the user
 * accept it, reject it, blacklist or report the requester, or open the requester's profile. Each
 * server call through LogicProxy blocks, so it runs on a new thread, and the outcome comes back as
 * one of the integer codes below through handler, which shows the toast on the main thread. The
 * shared field exception_desc is written by the worker before it sends a failure code, and the
 * handler reads it when it handles that code. Accepting also starts requestMyContract, which
 * fetches the user's contacts again and rewrites the locally stored User rows through UserDao.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgFriendsApplyActivity extends MBaseActivity implements View.OnClickListener {
    /**
     * Log tag used by requestMyContract; the other log calls pass their own literal tags.
     */
    protected static final String TAG = "--ChatMsgFriendsApplyActivity--" ;
    private RelativeLayout rl_user_detail_info;
    private ImageView iv_userpic;
    private TextView tv_username,tv_applyinfo,tv_refuse,tv_agree,tv_add_blacklist,tv_reporteduser;
    /**
     * Values copied from intent extras in initData; black_user_id and reportedId both take
     * username, so blacklisting and reporting use the requester's user name, not
     * numeral_friend_id.
     */
    private String userpic,username,applyinfo,numeral_friend_id,msg_id,exception_desc,black_user_id,reportedId;
    private ImageLoader imageLoader;
    private LogicProxy lc;

    /**
     * Shared by every displayImage call here: RGB_565 uses two bytes per pixel instead of four for
     * ARGB_8888, and default_icon is shown while loading and on failure, the same icon used when
     * no picture URL is given.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon)
            .build();

    /**
     * Codes the worker threads send to handler; each one selects a single case in handleMessage.
     */
    protected static final int ADD_BLACKLIST_SUCCESS = 0;
    protected static final int ADD_BLACKLIST_FAILED = 1;
    protected static final int AGREE_FRIEND_SUCCESS = 2;
    protected static final int REFUSE_FRIEND_SUCCESS = 3;
    protected static final int AGREE_OR_REFUSE_FRIEND_FAILED = 4;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, and activities
     * are constructed on the main thread, so toasts and finish() here run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_BLACKLIST_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "加入黑名单成功", Toast.LENGTH_SHORT).show();
                    break;

                case ADD_BLACKLIST_FAILED:
                    // exception_desc was set by AddBlackList's worker just before it sent this
                    // code, so the toast shows the server's own error text.
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;

                case AGREE_FRIEND_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
                         // 获取当前用户所有好友
                            requestMyContract();
                    // The contact refresh runs on its own thread, so finishing the activity here
                    // does not stop it.
                    finish();
                    break;

                case REFUSE_FRIEND_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "已拒绝", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Shared by accept and reject; the activity stays open so the user can try again.
                case AGREE_OR_REFUSE_FRIEND_FAILED:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must come first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {

        setContentView(R.layout.activity_chat_msgfriendsapply);

        //标题
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.chat_msg_friends_apply_activity_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        rl_user_detail_info = (RelativeLayout) findViewById(R.id.rl_user_detail_info);
        rl_user_detail_info.setOnClickListener(this);

        iv_userpic  = (ImageView)findViewById(R.id.iv_userpic);
        tv_username = (TextView)findViewById(R.id.tv_username);
        tv_applyinfo = (TextView)findViewById(R.id.tv_applyinfo);
        tv_refuse = (TextView)findViewById(R.id.tv_refuse);
        tv_refuse.setOnClickListener(this);
        tv_agree = (TextView)findViewById(R.id.tv_agree);
        tv_agree.setOnClickListener(this);
        tv_add_blacklist = (TextView)findViewById(R.id.tv_add_blacklist);
        tv_add_blacklist.setOnClickListener(this);
        tv_reporteduser = (TextView)findViewById(R.id.tv_reporteduser);
        tv_reporteduser.setOnClickListener(this);
    }

    private void initData() {

        imageLoader = ImageLoader.getInstance();
        lc = new LogicProxy();

        Intent i = getIntent();
        userpic = i.getStringExtra("userpic");
        username = i.getStringExtra("username");
        applyinfo = i.getStringExtra("applyinfo");
        numeral_friend_id = i.getStringExtra("numeral_friend_id");
        msg_id = i.getStringExtra("msg_id");
        // The requester's user name stands in as the id for both the report screen and the
        // blacklist request.
        reportedId = username;
        black_user_id = username;
        Log.e("--aaaa--", "username " + username + "  applyinfo " + applyinfo + "  numeral_friend_id " + numeral_friend_id+"  msg_id "+msg_id);
        // Only an empty string falls back to the default icon; any other value is loaded
        // asynchronously as a URL with the options above.
        if (userpic.equals("")) {
            iv_userpic.setImageResource(R.drawable.default_icon);
        } else {
            imageLoader.displayImage(userpic, iv_userpic, options);
        }

        tv_username.setText(username);
        tv_applyinfo.setText(applyinfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_detail_info:
                Intent i = new Intent();
                // Opens the requester's profile, passing the name under the key "userName".
                i.putExtra("userName",username);
                i.setClass(ChatMsgFriendsApplyActivity.this, FriendsInfoActivity.class);
                startActivity(i);
                break;
            case R.id.tv_refuse:
                // reply_type 1 rejects the request and 0 accepts it; agreeOrrefuse treats every
                // value other than 0 as a rejection.
                agreeOrrefuse(1);
                break;
            case R.id.tv_agree:
                agreeOrrefuse(0);
                break;
            case R.id.tv_add_blacklist:
                AddBlackList();
                break;
            case R.id.tv_reporteduser:
                Intent ii = new Intent();
                ii.putExtra("reportedId",reportedId);
                ii.setClass(ChatMsgFriendsApplyActivity.this, ReportedUserActivity.class);
                startActivity(ii);
                break;
        }
    }


    /**
     * Sends the reply for msg_id with reply_type (0 accept, otherwise reject). A "result" of "1"
     * selects AGREE_FRIEND_SUCCESS or REFUSE_FRIEND_SUCCESS from reply_type, and any other value
     * stores exception_desc and sends the shared failure code. On WSError only a stack trace is
     * printed and no code is sent, so the user sees no toast.
     */
    private void agreeOrrefuse(final int reply_type) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject result = lc.requestAgreeOrRefuseFriend(StaticString.user_name, numeral_friend_id, msg_id, reply_type);
                    Log.e("--hehehe--", "result  " + result.toString());
                    // optString returns "" when the key is missing, so a response without "result"
                    // is handled as a failure.
                    if ((result.optString("result").equals("1"))) {
                        if (reply_type == 0) {
                            handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(REFUSE_FRIEND_SUCCESS);
                        }
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(AGREE_OR_REFUSE_FRIEND_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the server to blacklist black_user_id for the current user, with the same
     * "1"-means-success rule and the same silent WSError handling as agreeOrrefuse.
     */
    private void AddBlackList() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject result = lc.requestAddBlackList(StaticString.user_name, black_user_id);
                    Log.e("--hehehe--", "result  " + result.toString());
                    if ((result.optString("result").equals("1"))) {
                        //加黑名单成功
                        handler.sendEmptyMessage(ADD_BLACKLIST_SUCCESS);
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * Fetches the current user's full contact list and replaces the locally stored users. It acts
     * only when "result" is "1": it deletes the stored users, parses "data", and inserts one User
     * per entry. A "100" code and any other code leave the local rows unchanged.
     */
    private void requestMyContract() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    List<User> UserBean = new ArrayList<>();
                    result = lc.requestMyContract("0803", StaticString.user_name);
                    Log.e(TAG, "--result--"+result.toString());

                    // getString, unlike optString, throws JSONException on a missing key, which
                    // skips everything below and leaves the stored rows untouched.
                    String returnCode = result.getString("result");
                    if("1".equals(returnCode)){
                        //先删除之前本地保存的用户信息
                        UserDao.deleteMUser(StaticString.user_name);
                        String dataString = result.getString("data");
                        // "data" holds the array as a JSON string, so it is read with getString
                        // and parsed a second time.
                        JSONArray jsonArrayGroup = new JSONArray(dataString);
                        for (int i = 0; i < jsonArrayGroup.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                            User bean = new User();
                            // optString maps each absent field to "", so a sparse entry still
                            // yields a User with empty strings instead of failing.
                            bean.setIsfriend(jsonObject.optString("is_friend"));// 是不是好友的判断
                            bean.setIsApprove(jsonObject.optString("is_approve"));
                            bean.setIsShow(jsonObject.optString("is_show"));
                            bean.setIs_each(jsonObject.optString("is_each"));
                            bean.setAppReason(jsonObject.optString("app_reason"));
                            bean.setAddDate(jsonObject.optString("add_date"));
                            bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
                            bean.setNumUserId(jsonObject.optString("num_user_id"));
                            bean.setUserStatus(jsonObject.optString("user_status"));
                            bean.setExpr(jsonObject.optString("expr"));
                            bean.setUser_id(jsonObject.optString("user_id"));
                            bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
                            bean.setType(jsonObject.optString("type"));
                            UserBean.add(bean);
                            // Rows are inserted as each entry is parsed, after the delete. If a
                            // JSONException hits at entry 3 of 5, entries 1 and 2 stay stored and
                            // the rest are lost.
                            UserDao.insert(bean);
                        }
                    }else if("100".equals(returnCode)){
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WSError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
