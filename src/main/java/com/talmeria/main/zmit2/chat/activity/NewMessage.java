/*
 * Shows the new mails fetched from the server in a pull-to-refresh list and opens a mail when the
 * list's adapter asks for it. Each resume and each pull-down starts a worker thread that calls
 * lc.requestEmailList, builds EmailBean objects from the reply's "data" array and posts them to
 * the main-thread handler. The handler replaces the rows through loadDatas and rebinds the
 * adapter. The same handler is given to the adapter, and a LOAD_NEWEMAIL_DETAIL_SUCCESS message
 * carrying an EmailBean starts the Email screen. isDownRefreshing tells the handler whether a pull
 * gesture is waiting for its header to be closed.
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

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.jiaye.Email;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.NomessageAdapter;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage extends MBaseActivity implements
        PullListView.OnRefreshListener, PullListView.OnScrollEndListener  {

    private PullListView plvMyUser;
    /**
     * Backing rows for the adapter, touched only on the main thread: loadDatas clears and refills
     * this same instance.
     */
    private ArrayList<EmailBean> datas = new ArrayList<EmailBean>();
    private NomessageAdapter adapter = new NomessageAdapter();
    /**
     * Handler codes: the worker posts 1 with the parsed list or 2 on failure, and 3 must carry an
     * EmailBean in msg.obj.
     */
    protected static final int LOAD_NEWEMAIL_SUCCESS = 1;
    protected static final int LOAD_NEWEMAIL_FAILED = 2;
    protected static final int LOAD_NEWEMAIL_DETAIL_SUCCESS = 3;
    private LogicProxy lc = new LogicProxy();
    /**
     * Set by onRefresh and cleared by the handler, both on the main thread, so the header is only
     * closed for loads a pull started.
     */
    private boolean isDownRefreshing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list2);
        initView();

        // Must run after initView, which is where plvMyUser is assigned.
        plvMyUser.setOnRefreshListener(this);
        plvMyUser.setOnScrollEndListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here, not in onCreate, and it repeats every time the screen comes
        // back to the front.
        refreshDatas();
        // The three chat screens send this same action and differ only in the "cancel" extra:
        // "cancel1", "cancel2" or "cancel3".
        Intent intentNotice = new Intent("com.talmeria.forum.MSG_NOTICE");
        intentNotice.putExtra("cancel", "cancel2");
        AppApplication.getApp().sendBroadcast(intentNotice);
    }
    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.newmessage_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);

    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * the view and toast calls below run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what)
            {
                case LOAD_NEWEMAIL_SUCCESS:

                    // A load started from onResume never showed the header, so only a pending pull
                    // gets onRefreshComplete.
                    if(isDownRefreshing)
                    {
                        plvMyUser.onRefreshComplete();
                    }
                    isDownRefreshing =false;
                    @SuppressWarnings("unchecked")
                    ArrayList<EmailBean> emailDatas = (ArrayList<EmailBean>) msg.obj;
                    loadDatas(emailDatas);
                    break;
                case LOAD_NEWEMAIL_FAILED:
                    if(isDownRefreshing)
                    {
                        plvMyUser.onRefreshComplete();
                    }
                    isDownRefreshing =false;
                    // Failure keeps whatever rows are already shown.
                    Toast.makeText(NewMessage.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_NEWEMAIL_DETAIL_SUCCESS:
                    EmailBean e = (EmailBean) msg.obj;
                    Intent intent = new Intent(NewMessage.this,Email.class);
                    intent.putExtra("email", e);
                    intent.putExtra("num", e.getNum());
                    intent.putExtra("type", "r");
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        };
    };

    /**
     * Every call starts its own thread, so a pull during a resume load can leave two requests in
     * flight. Whichever reply reaches the handler last decides the rows.
     */
    private void refreshDatas() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject result = lc.requestEmailList("0920", "new", 1,"new");
                    Log.e("--email--", "--result--" + result.toString());
                    // optInt gives 0 when "result" is absent. Any reply other than 1, or a failed
                    // request, keeps the list and ends the refresh with a tip.
                    int resultCode = result.optInt("result");
                    if (resultCode == 1) {
                        // A missing or non-array "data" throws JSONException, which is caught
                        // below as a failure.
                        JSONArray jsonArray = result.getJSONArray("data");
                        ArrayList<EmailBean> mEmailArrayListMore = new ArrayList<EmailBean>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            EmailBean emailBean = new EmailBean();
                            // The opt getters give "" or 0 for an absent key, so a partial entry
                            // still becomes a bean instead of failing the whole list.
                            emailBean.setTitle(jsonObject.optString("title"));
                            emailBean.setNum(jsonObject.optInt("num"));
                            emailBean.setSender(jsonObject.optString("owner"));
                            emailBean.setSendTime(jsonObject.optString("time"));
                            emailBean.setIconURL(jsonObject.optString("headIMG"));
                            emailBean.setFilename(jsonObject.optString("value"));
                            emailBean.setPath(jsonObject.optString("path"));
                            mEmailArrayListMore.add(emailBean);
                        }
                        // The list is finished here and only handed over, so the worker never
                        // touches datas.
                        Message msg = new Message();
                        msg.what = LOAD_NEWEMAIL_SUCCESS;
                        msg.obj = mEmailArrayListMore;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(LOAD_NEWEMAIL_FAILED);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_NEWEMAIL_FAILED);
                } catch (WSError e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_NEWEMAIL_FAILED);
                }

            }
        }).start();
    }

    /**
     * Copies the entries instead of keeping the passed list. For example, 3 old rows and a reply
     * of 2 leave 2 rows, and an empty reply leaves none.
     */
    private void loadDatas(ArrayList<EmailBean> emailDatas) {
        if (datas.size() > 0) {
            datas.clear();
        }
        for (int i = 0; i < emailDatas.size(); i++) {
            datas.add(emailDatas.get(i));
        }
        // The adapter gets the handler again on each load so that its detail messages reach this
        // screen.
        adapter.setUserList(datas, handler);
        plvMyUser.setAdapter(adapter);
    }

    /**
     * Reaching the end of the list loads nothing more.
     */
    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onRefresh() {
        // Set before the thread starts so that the handler sees it when the reply arrives.
        isDownRefreshing=true;
        refreshDatas();
    }
}
