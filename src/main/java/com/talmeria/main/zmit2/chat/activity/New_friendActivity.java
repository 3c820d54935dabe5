/*
 * Lists the friend requests for the current chat user and lets the user accept one. refreshDatas
 * loads the requests on a worker thread and posts them to the main-thread handler, which refills
 * datas in place and notifies the adapter. The adapter holds the same handler, and an
 * AGREE_ADD_FRIEND message carrying a User runs agreeAddFriend on another thread. Its success
 * message starts requestMyContract, which rewrites the stored contacts through UserDao, and
 * reloads the request list. Worker threads leave their error text in exception_desc just before
 * posting a failure code, and the handler shows it.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.NewFriendInfoAdapter;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_friendActivity extends MBaseActivity implements PullListView.OnRefreshListener {


    /**
     * Log tag for the request-list reply.
     */
    protected static final String TAG = "--New_friendActivity--";
    private  PullListView plvMyUser;
    /**
     * The adapter keeps this exact instance, so loadDatas must mutate it and must not replace the
     * reference, or notifyDataSetChanged would show stale rows.
     */
    private List<User> datas = new ArrayList<User>();


    /**
     * Created in initData, which runs in onCreate before onResume issues its own request.
     */
    private LogicProxy lc;
    private NewFriendInfoAdapter adapter;

    private String userId;
    /**
     * Codes 0, 1 and 5 come from the two loaders, and 2 must carry a User. The handler also uses a
     * literal 99 for a "99" reply to an accept.
     */
    protected static final int LOAD_NEW_FRIENDS_SUCCESS = 0;
    protected static final int LOAD_NEW_FRIENDS_FAILED = 1;

    protected static final int AGREE_ADD_FRIEND = 2;
    protected static final int AGREE_FRIEND_SUCCESS = 3;
    protected static final int AGREE_FRIEND_FAILED = 4;
    protected static final int LOAD_CONTRACT_SUCCESS = 5;

    /**
     * The request being accepted: the handler sets it on AGREE_ADD_FRIEND and agreeAddFriend's
     * thread reads it.
     */
    private User u;
    /**
     * Written on a worker thread right before a failure message is posted, then read by the
     * handler to build the toast.
     */
    private String exception_desc;
    private boolean isDownRefresh =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        // Sent before the views exist, once per creation, unlike the MSG_NOTICE broadcast that
        // every resume sends.
        Intent intentNotice = new Intent("com.talmeria.forum.refresh");
        sendBroadcast(intentNotice);
        // initView comes first because initData binds the adapter to plvMyUser.
        initView();
        initData();
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.new_friend_activity_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
        plvMyUser.setOnRefreshListener(this);
    }

    private void initData() {
        lc = new LogicProxy();
        // Read once here, and every later request-list load uses this value. getChatUser() must be
        // non-null when the screen is created.
        userId = AppApplication.getApp().getChatUser().getUser_id();
        adapter = new NewFriendInfoAdapter(this, datas,handler);
        plvMyUser.setAdapter(adapter);
        // onResume calls refreshDatas again, so opening the screen sends two requests. Each reply
        // replaces the rows.
        refreshDatas();
    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case LOAD_NEW_FRIENDS_SUCCESS:
                    if(isDownRefresh){
                        plvMyUser.onRefreshComplete();
                        isDownRefresh = false;
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<User> newfriends = (ArrayList<User>) msg.obj;
                    loadDatas(newfriends);

                    break;
                case LOAD_NEW_FRIENDS_FAILED:
                    if(isDownRefresh){
                        plvMyUser.onRefreshComplete();
                        isDownRefresh = false;
                    }
                    // Shows "" when the server reply had no exception_desc, because optString
                    // returns "" for an absent key.
                    Toast.makeText(New_friendActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;

                case AGREE_ADD_FRIEND:
                    u = (User) msg.obj;
                    // Beans from refreshDatas get user_id through optString, so it is "" rather
                    // than null when the key is absent. Such a request is treated as a missing
                    // user and nothing is sent.
                    if (u.getUser_id().equals("")) {
                        Toast.makeText(New_friendActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        agreeAddFriend();
                    }

                    break;
                // requestMyContract and refreshDatas each start their own thread, so the contact
                // sync and the list reload run side by side.
                case AGREE_FRIEND_SUCCESS:
                    Toast.makeText(New_friendActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
                    requestMyContract();
                    refreshDatas();

                    break;
                // Posted when the accept reply is "99". It shows a retry toast and reloads the
                // list.
                case 99:
                    Toast.makeText(New_friendActivity.this,"同步失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    refreshDatas();
                    break;
                case AGREE_FRIEND_FAILED:
                    Toast.makeText(New_friendActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;
                // Only logs. The contact list in msg.obj is not used here.
                case LOAD_CONTRACT_SUCCESS:
                    Log.e("hehe","插入联系人成功");
                    break;


                default:
                    break;
            }

        }

        ;
    };
    /**
     * Pull-down gesture from PullListView.
     */
    @Override
    public void onRefresh() {
        // Flag set before the request starts so that the handler closes the header when the reply
        // arrives.
        isDownRefresh = true;
        refreshDatas();
    }

    private void refreshDatas() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    List<User> UserBean =  new ArrayList<User>();

                    // userId was read once in initData.
                    JSONObject result = lc.requestNewFriends(userId);

                    Log.e(TAG, "--result--" + result.toString());
                    // getString throws when "result" is absent, which shows the failure toast. A
                    // numeric 1 is coerced to "1" and still matches.
                    String returnCode = result.getString("result");
                    if ("1".equals(returnCode)) {
                        // getString also returns an array value as its JSON text, so this parse
                        // works whether "data" is a real array or a string holding one.
                        String dataString = result.getString("data");
                        JSONArray jsonArrayGroup = new JSONArray(dataString);

                        for (int i = 0; i < jsonArrayGroup.length(); i++) {

                            JSONObject jsonObject = (JSONObject) jsonArrayGroup
                                    .get(i);


                            User bean = new User();

                            bean.setIsfriend(jsonObject.optString("is_friend"));
                            bean.setAppReason(jsonObject.optString("app_reason"));
                            bean.setIsShow(jsonObject.optString("is_show"));
                            bean.setIsApprove(jsonObject.optString("is_approve"));
                            bean.setAddDate(jsonObject.optString("add_date"));
                            bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
                            bean.setNumUserId(jsonObject.optString("num_user_id"));
                            bean.setUserStatus(jsonObject.optString("user_status"));
                            bean.setExpr(jsonObject.optString("expr"));
                            bean.setUser_id(jsonObject.optString("user_id"));
                            bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
                            bean.setType(jsonObject.optString("type"));
                            bean.setMsg_id(jsonObject.optString("msg_id"));

                            UserBean.add(bean);

                        }
                        Message msg = new Message();
                        msg.what = LOAD_NEW_FRIENDS_SUCCESS;
                        msg.obj = UserBean;
                        handler.sendMessage(msg);

                    } else {

                        // Any result other than "1" falls here, and the text is "" when the reply
                        // has no exception_desc.
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);

                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    // The tip text comes from the WSError using this activity as context.
                    exception_desc = e.getTip(New_friendActivity.this);
                    handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getString only looks up a resource, so it can run on this worker thread.
                    exception_desc = getString(R.string.no_data);
                    handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);
                }

            }
        }).start();
    }

    /**
     * initData creates the adapter before the first request, so a loaded list normally goes
     * through notifyDataSetChanged on the shared datas.
     */
    private void loadDatas(ArrayList<User> bean) {
        if (datas.size() > 0) {
            datas.clear();
        }
        for (int i = 0; i < bean.size(); i++) {
            datas.add(bean.get(i));
        }

        if (adapter == null) {
            adapter = new NewFriendInfoAdapter(this, datas,handler);
            plvMyUser.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the signed-in name from StaticString.user_name, together with the selected request's
     * num_user_id and msg_id.
     */
    private void agreeAddFriend() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    JSONObject result = lc.requestAgreeOrRefuseFriend(
                            StaticString.user_name, u.getNumUserId(), u.getMsg_id(),0);
                    Log.e("--hehehe--", "result  " + result.toString());

                    // An absent "result" gives "", which takes the generic failure branch.
                    String str = result.optString("result");

                    if (str.equals("1")) {
                        handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
                    }else if(str.equals("99")){
                        handler.sendEmptyMessage(99);

                    }else{
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(AGREE_FRIEND_FAILED);
                    }


                } catch (WSError e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Replaces the locally stored contacts of StaticString.user_name with the server's list. The
     * old rows are deleted first, then each parsed contact is inserted. A JSONException after the
     * delete leaves only the rows inserted so far.
     */
    private void requestMyContract() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<User> UserBean = new ArrayList<User>();

                    JSONObject result = lc.requestMyContract("0803",StaticString.user_name);
                    Log.e(TAG, "--result--" + result.toString());
                    String returnCode = result.getString("result");

                    if ("1".equals(returnCode)) {
                        // 更新
                        UserDao.deleteMUser(StaticString.user_name);
                        String dataString = result.getString("data");
                        JSONArray jsonArrayGroup = new JSONArray(dataString);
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
                            bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
                            bean.setNumUserId(jsonObject.optString("num_user_id"));
                            bean.setUserStatus(jsonObject.optString("user_status"));
                            bean.setExpr(jsonObject.optString("expr"));
                            bean.setUser_id(jsonObject.optString("user_id"));
                            bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
                            bean.setType(jsonObject.optString("type"));
                            UserBean.add(bean);
                            // Stored one at a time as each entry is parsed, not as a batch at the
                            // end.
                            UserDao.insert(bean);

                        }
                        Message msg = new Message();
                        msg.what =LOAD_CONTRACT_SUCCESS;
                        msg.obj =UserBean;
                        handler.sendMessage(msg);
                    } else if ("100".equals(returnCode)) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WSError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. It sends the "cancel1" notice and reloads the list each time
        // the screen returns.
        Intent intentNotice = new Intent("com.talmeria.forum.MSG_NOTICE");
        intentNotice.putExtra("cancel", "cancel1");
        AppApplication.getApp().sendBroadcast(intentNotice);
        refreshDatas();
        super.onResume();
    }



}
