/*
 * Shows the user's home page and lets them open their personal lists, switch offline download on
 * or off, and log out. It shows the name, avatar, follow and fan counts, online time and time
 * spent. State is kept in the "login" shared preferences and in StaticString static fields.
 * onResume copies the preferences into those fields, then a worker thread fetches profile data
 * through LogicProxy and writes it back into StaticString. Worker threads set dialogTitle or
 * drawable and post a code to homeHandler, which updates views or clears the login state on the
 * main thread. setView chooses the logged-in or logged-out layout, and most clicks apply the same
 * login check before opening a screen.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.common.ToastUtil;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.MyAttentionActivity;
import com.talmeria.main.zmit2.friends.MyFansActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.NewMyArticleActivity;
import com.talmeria.main.zmit2.home.NewMyCollectionActivity;
import com.talmeria.main.zmit2.home.ZmitMyEmail;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaYeActivity extends MBaseActivity implements View.OnClickListener {
    /**
     * Screen name reported to analytics on every onResume.
     */
    private static final String SCREEN_NAME = "HomePageVeiw";
    private String tag = "jiaye";
    private TextView name,remainTime;
    private TextView tv_attention,tv_fans;
    private TextView address;
    private TextView loginNum, loginTime;
    private CircleImageView2 iconIV;
    private RelativeLayout name_rela;
    private RelativeLayout discuss;// 我的讨论
    private RelativeLayout article;// 我的文章
    private RelativeLayout collect;// 我的收藏
    private RelativeLayout club;// 我的版块
    private RelativeLayout black_name;// 我的黑名单
    private RelativeLayout my_email;// 我的消息
    private RelativeLayout photo;// 我的相册
    private RelativeLayout comment;// 我的评论
    private RelativeLayout friend, login,rl_attention,rl_fans,offlineDownload,recentlyViewed;// 我的好友
    private LinearLayout bottom;
    private TextView clickLogin;
    private Button exitBt;
    private AsyncImageLoader asyncImageLoader;
    private String headUrl;
    private Drawable drawable;
    /**
     * Static so that OfflineDownloadReceiver can reach the label without an activity reference;
     * each init overwrites it with the label of the newest instance.
     */
    private static TextView offlineDownloadText,recentlyViewedText;
    /**
     * Makes the blocking server calls (profile refresh and logout); it is only called from worker
     * threads here.
     */
    private LogicProxy logic = new LogicProxy();
    private String username, password;
    private JSONObject logoutData = null;
    private LoadingData loadingData;
    /**
     * Message text passed from worker threads to homeHandler cases 2 and 3. It must be assigned
     * before the message is sent, because the handler reads it later on the main thread.
     */
    protected String dialogTitle = "fail";
    protected String userName = "";
    /**
     * The "login" preferences file: isLogin, username, password, loginTime (milliseconds as a
     * decimal string) and isOfflineDownload.
     */
    private SharedPreferences mSp;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaye_new);
        setNeedBackGesture(true);
        loadingData = new LoadingData(this);
        mSp = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Resetting the count to "0" makes setLoginTime show the current time until loadData
        // brings the server's login count.
        StaticString.loginNum = "0";
        init();
    }

    @Override
    protected void onResume() {
        // Preferences are re-read on every resume, so a login or logout done in another screen is
        // picked up here before the refresh decision.
        StaticString.isLogin=mSp.getBoolean("isLogin", false);
        username = mSp.getString("username", "");
        password = mSp.getString("password", "");
        AppApplication.googleAnalytics(this, SCREEN_NAME);
        // The profile refresh runs only with a stored username and the login flag set; otherwise
        // the view keeps whatever setView drew from StaticString.
        if (username.length() > 0 && StaticString.isLogin) {
            new Thread() {
                public void run() {
                    loadData();
                };
            }.start();
        }
        // Both time labels are recomputed on each resume, so the time spent advances between
        // visits even without a server refresh.
        setLoginTime();
        setRemainTime();
        super.onResume();
    }

    public void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("家页");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setOnMenuItemClickListener(onMenuItemClick);

        clickLogin= (TextView) findViewById(R.id.clickLogin);
        clickLogin.setOnClickListener(this);
        name_rela= (RelativeLayout) findViewById(R.id.name_rela);
        name_rela.setOnClickListener(this);
        iconIV = (CircleImageView2) findViewById(R.id.jiaye_icon);
        iconIV.setOnClickListener(this);
        iconIV.setImageResource(R.drawable.user_iamge);
        name = (TextView) findViewById(R.id.newjiayename);
        // onResume has not run yet at this point, so username is still unset. setView overwrites
        // the text from StaticString.user_name when the user is logged in.
        name.setText(username);
        //关注
        rl_attention= (RelativeLayout) findViewById(R.id.rl_attention);
        rl_attention.setOnClickListener(this);
        tv_attention= (TextView) findViewById(R.id.tv_attention);
        //粉丝
        rl_fans= (RelativeLayout) findViewById(R.id.rl_fans);
        rl_fans.setOnClickListener(this);
        tv_fans= (TextView) findViewById(R.id.tv_fans);

        discuss = (RelativeLayout) findViewById(R.id.jiaye_my_discuss);
        discuss.setOnClickListener(this);
        article = (RelativeLayout) findViewById(R.id.jiaye_my_article);
        article.setOnClickListener(this);
        collect = (RelativeLayout) findViewById(R.id.jiaye_my_collection);
        collect.setOnClickListener(this);
        friend = (RelativeLayout) findViewById(R.id.friend);
        friend.setOnClickListener(this);
        my_email = (RelativeLayout) findViewById(R.id.my_email);
        my_email.setOnClickListener(this);
        login = (RelativeLayout) findViewById(R.id.sanLogin);
        login.setOnClickListener(this);

        bottom= (LinearLayout) findViewById(R.id.jiaye_bottom);
        loginNum = (TextView) findViewById(R.id.loginNum);
        loginTime = (TextView) findViewById(R.id.login_time);
        remainTime = (TextView) findViewById(R.id.remain_time);
        //离线下载
        offlineDownload= (RelativeLayout) findViewById(R.id.offline_download);
        offlineDownload.setOnClickListener(this);
        offlineDownloadText= (TextView) findViewById(R.id.offline_download_text);
        // The label shows the action the next tap performs: the cancel text while the stored flag
        // is true, the start text otherwise.
        if(mSp.getBoolean("isOfflineDownload",false)){
            offlineDownloadText.setText(getResources().getString(R.string.zmit_jiaye_offline_download_cancel));
        }
        else{
            offlineDownloadText.setText(getResources().getString(R.string.zmit_jiaye_offline_download));
        }

        //最近浏览
        recentlyViewed= (RelativeLayout) findViewById(R.id.recently_viewed);
        recentlyViewed.setOnClickListener(this);
        recentlyViewedText= (TextView) findViewById(R.id.recently_viewed_text);

        exitBt = (Button) findViewById(R.id.exit);
        exitBt.setOnClickListener(this);
        // Draws the first state from StaticString alone; the refreshed state arrives later through
        // homeHandler case 0.
        setView();
    }

    /**
     * Called on create, on restart and by handler cases 0, 4 and 5. It rebuilds every
     * login-dependent part of the screen from StaticString, so callers must update those static
     * fields first.
     */
    public void setView() {
        // Same login test as the click handlers: a non-empty StaticString.user_name and
        // StaticString.isLogin both true.
        if (StaticString.user_name.length() > 0 && StaticString.isLogin) {
            name_rela.setVisibility(View.VISIBLE);
            name.setText(StaticString.user_name);
            clickLogin.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            // An empty count from the server or after logout is shown as "0" instead of a blank.
            if(!(StaticString.attentionNum.equals(""))){
                tv_attention.setText(StaticString.attentionNum);
            }
            else{
                tv_attention.setText("0");
            }
            if(!(StaticString.fansNum.equals(""))){
                tv_fans.setText(StaticString.fansNum);
            }
            else{
                tv_fans.setText("0");
            }
        }
        else{
            name_rela.setVisibility(View.GONE);
            clickLogin.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            tv_attention.setText("0");
            tv_fans.setText("0");
        }
        // StaticString.loginNum is a string copied from the server's "loginNum", or "0" after
        // onCreate or logout.
        loginNum.setText("这是您第" + StaticString.loginNum + "次登录");


        setLoginTime();

        setRemainTime();

        // Only null skips the avatar load. After a logout the URL is an empty string, so the
        // loader is still called with it.
        headUrl = StaticString.user_image_url;
        if (headUrl != null) {
            asyncImageLoader = new AsyncImageLoader();
            // The loader is started on its own thread, and its callback can arrive off the main
            // thread. For that reason the result is stored in the drawable field and applied by
            // homeHandler case 1.
            new Thread(new Runnable() {

                public void run() {
                    asyncImageLoader.loadDrawable(headUrl,
                            new AsyncImageLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        String imageUrl) {
                                    // A failed load falls back to the bundled default avatar, so
                                    // case 1 always receives a drawable.
                                    if (imageDrawable == null) {
                                        drawable = getApplication()
                                                .getResources()
                                                .getDrawable(
                                                        R.drawable.user_iamge);
                                    } else {
                                        drawable = imageDrawable;
                                    }
                                    homeHandler.sendEmptyMessage(1);

                                }

                            });
                };

            }).start();
        }
    }

    /*设置登录时间*/
    private void setLoginTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // If no login time is stored, the current time is used. A stored value that is not a
        // decimal number makes Long.valueOf throw NumberFormatException, which is not caught.
        long loginTimedate=Long.valueOf(mSp.getString("loginTime", String.valueOf(System.currentTimeMillis())));
        loginTime.setText("上线时间：" + sdf.format(new Date(loginTimedate)));
        // A login count of "0" means no server data yet or logged out, so the current time
        // replaces the stored one.
        if(StaticString.loginNum.equals("0")){
            loginTime.setText("上线时间：" + sdf.format(new Date(System.currentTimeMillis())));
        }
    }

    /*设置停留时间*/
    private void setRemainTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long loginTimedate = Long.valueOf(mSp.getString("loginTime", String.valueOf(System.currentTimeMillis())));
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Formatting and parsing back with a seconds-only pattern drops the millisecond part
            // of the stored time. The elapsed time is then measured from a whole second.
            Date nowTime = sdf2.parse(sdf.format(new Date(loginTimedate)));
            // Elapsed whole seconds since the stored login time. For example, a login stored 5400
            // seconds ago gives 5400, which becomes 1 hour (5400/3600) and 30 minutes
            // (5400%3600/60).
            long remaintime = (System.currentTimeMillis() - nowTime.getTime())/1000;
            Log.e("setRemainTime","System.currentTimeMillis()--->"+System.currentTimeMillis()+" , nowTime.getTime()--->"+nowTime.getTime());
            String remainHour = String.valueOf(remaintime/3600);
            String remainMinute = String.valueOf(remaintime%3600/60);
            remainTime.setText("停留时间：" + remainHour+"小时"+remainMinute+"分钟");
            // A stored time in the future gives a negative difference. For example, -90 seconds
            // yields -1 minutes and is shown as zero. With -30 seconds, Java's truncating division
            // already gives 0 hours and 0 minutes.
            if(Long.parseLong(remainMinute)<0||Long.parseLong(remainHour)<0){
                remainTime.setText("停留时间："+"0小时"+"0分钟");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Except for offline download, recently viewed and the login prompt, each entry requires
        // the login test. Without it, the entry goes to the login screen via toLogin.
        switch (v.getId()) {
            case R.id.jiaye_icon:
                if(StaticString.user_name.length()>=1&&StaticString.isLogin){
                    toUserInfo();
                }else{
                    toLogin();
                }
                break;
            case R.id.clickLogin:
                Intent intent = new Intent(this, LoginActivity.class);
                // The explicit login prompt passes true to myStartActivity, while toLogin passes
                // false with an extra; the two paths start LoginActivity differently.
                StaticString.myStartActivity(intent, JiaYeActivity.this, true);
                break;
            case R.id.name_rela:
                if(StaticString.user_name.length()>=1&&StaticString.isLogin){
                    toUserInfo();
                }else{
                    toLogin();
                }
                break;
            case R.id.rl_attention:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    toMyAttention();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_fans:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    toMyFans();
                } else {
                    toLogin();
                }
                break;
            case R.id.jiaye_my_discuss:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    openActivity(MycollectionTaolunArea.class);
                } else {
                    toLogin();
                }
                break;
            case R.id.jiaye_my_article:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    toMyArticle();
                } else {
                    toLogin();
                }
                break;
            case R.id.jiaye_my_collection:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    toMyCollection();
                } else {
                    toLogin();
                }
                break;
            case R.id.friend:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    openActivity(NewMyFriendActivity.class);
                } else {
                    toLogin();
                }
                break;
            case R.id.my_email:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    toMyEmail();
                } else {
                    toLogin();
                }
                break;
            case R.id.offline_download:
                // The stored flag decides whether this tap offers to cancel or to start. Choosing
                // the negative button leaves both the service and the flag unchanged.
                if(mSp.getBoolean("isOfflineDownload",false)){
                    Log.e(tag,"offline_download--->"+"cancel");
                    AlertDialog downloadDlalog=new AlertDialog.Builder(this)
                            .setMessage("取消离线下载")
                            .setTitle("温馨提示")
                            .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stopping the service, relabeling and clearing the flag
                                    // happen together on confirm, so the label and the stored flag
                                    // stay in step for the next tap and for init.
                                    AppApplication.stopOfflineDownloadService();
                                    offlineDownloadText.setText(getResources().getString(R.string.zmit_jiaye_offline_download));
                                    mSp.edit().putBoolean("isOfflineDownload",false).commit();
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    downloadDlalog.show();
                }else{
                    Log.e(tag,"offline_download--->"+"begin");
                    AlertDialog starDownloadDialog=new AlertDialog.Builder(this)
                            .setMessage("即将开始离线下载")
                            .setTitle("温馨提示")
                            .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //开始离线下载服务
                                    AppApplication.startOfflineDownloadService();
                                    // The flag is saved as soon as the service is asked to start,
                                    // so init shows the cancel text on the next launch.
                                    mSp.edit().putBoolean("isOfflineDownload",true).commit();
                                    offlineDownloadText.setText(getResources().getString(R.string.zmit_jiaye_offline_download_cancel));
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    starDownloadDialog.show();
                }
                break;
            // Not gated by the login test, so recently viewed opens for logged-out users too.
            case R.id.recently_viewed:
                openActivity(MyRecentlyViewedActivity.class);
                break;
            case R.id.sanLogin:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    openActivity(OtherLoginActivity.class);
                } else {
                    toLogin();
                }
                break;
            // Logout needs both a login and a network connection. Offline, case 3 shows the
            // message, and it also closes the loading indicator, though none is open yet here.
            case R.id.exit:
                if (StaticString.user_name.length() >= 1&&StaticString.isLogin) {
                    if (StaticString.isNetworkConnected(this)) {
                        logOut();
                    } else {
                        dialogTitle = "网络不给力，请稍后重试";
                        homeHandler.sendEmptyMessage(3);
                    }
                } else {
                    showLongToast("未登录");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared fallback for gated entries; it adds the extra "postcontent" with 12345 for
     * LoginActivity to read.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("postcontent", 12345);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    private void toMyEmail() {
        Intent intent = new Intent(this, ZmitMyEmail.class);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    private void toMyAttention() {
        Intent intent=new Intent();
        intent.setClass(this, MyAttentionActivity.class);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    private void toMyFans(){
        Intent intent=new Intent();
        intent.setClass(this, MyFansActivity.class);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    private void toMyCollection() {
        Intent intent = new Intent();
        intent.setClass(this,
                NewMyCollectionActivity.class);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    private void toMyArticle() {
        Intent intent = new Intent();
        intent.setClass(this,
                NewMyArticleActivity.class);
        StaticString.myStartActivity(intent, JiaYeActivity.this, false);
    }

    /**
     * Opens the user's own profile with the same extras used for other users: the name, the avatar
     * URL and a fixed "num_userid" of "x".
     */
    private void toUserInfo() {
        Intent userinfo = new Intent();
        userinfo.setClass(this, FriendsInfoActivity.class);
        userinfo.putExtra("userName", StaticString.user_name);
        userinfo.putExtra("userIconUrl", StaticString.user_image_url);
        userinfo.putExtra("num_userid", "x");
        StaticString.myStartActivity(userinfo, JiaYeActivity.this, false);
    }

    /**
     * Created together with the activity, so it handles messages on the main thread. Worker
     * threads in loadData, clearLoginData and the avatar loader post their results here by code.
     */
    private Handler homeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Profile refresh succeeded; StaticString already holds the new values.
                case 0:
                    setView();
                    break;
                // Avatar ready; it is also kept in StaticString.headimage for other screens.
                case 1:

                    iconIV.setImageDrawable(drawable);
                    StaticString.headimage = drawable;

                    break;
                // Short toast with the failure text from loadData.
                case 2:
                    Toast.makeText(JiaYeActivity.this, dialogTitle,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Logout failure, or the offline case from onClick. dialogTitle keeps its previous
                // value when clearLoginData fails on parsing, so the initial "fail" or an earlier
                // message may appear.
                case 3:
                    StaticString.closeLoading(loadingData);
                    new AlertDialog.Builder(JiaYeActivity.this)
                            .setIcon(R.drawable.title)
                            .setTitle(dialogTitle)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int arg1) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    break;
                // Logout confirmed by the server. It clears the login data in StaticString and in
                // the preferences, then records the logout time as the new loginTime. It then
                // tells other screens to refresh and redraws this screen as logged out.
                case 4:
                    StaticString.user_name = "";
                    StaticString.head_image_url = "";
                    StaticString.user_image_url = "";
                    StaticString.isLogin = false;
                    mSp.edit().putBoolean("isLogin", false).commit();
                    mSp.edit().putString("username", "").commit();
                    mSp.edit().putString("password", "").commit();
                    //记录退出登录时间
                    mSp.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
                    // With the count back at "0", setLoginTime shows the current time again.
                    StaticString.loginNum = "0";
                    Intent intent = new Intent(
                            "com.talmeria.forum.refreshMain");
                    // The "com.talmeria.forum.refreshMain" action lets other screens update after
                    // the login state changes.
                    sendBroadcast(intent);
                    setView();
                    iconIV.setImageResource(R.drawable.user_iamge);
                    ToastUtil.showToast(JiaYeActivity.this, "退出成功");
                    break;
                // Same clearing as case 4 but without the success toast. It is used when the
                // profile refresh reports result "100", so the user appears logged out with no
                // message.
                case 5:
                    StaticString.user_name = "";
                    StaticString.head_image_url = "";
                    StaticString.user_image_url = "";
                    StaticString.isLogin = false;
                    mSp.edit().putBoolean("isLogin", false).commit();
                    mSp.edit().putString("username", "").commit();
                    mSp.edit().putString("password", "").commit();
                    //记录退出登录时间
                    mSp.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
                    StaticString.loginNum = "0";
                    Intent intentRefreshMain = new Intent(
                            "com.talmeria.forum.refreshMain");
                    sendBroadcast(intentRefreshMain);
                    setView();
                    iconIV.setImageResource(R.drawable.user_iamge);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Only the settings item opens a screen; every item, handled or not, is reported as consumed.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_app_setting:
                    openActivity(SettingActivity.class);
                    break;
            }
            return true;
        }

    };

    /**
     * Asks for confirmation first. Only the positive button shows the loading indicator and starts
     * the server logout on a worker thread, because clearLoginData blocks on the network.
     */
    private void logOut() {
        AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
        LogOut.setIcon(R.drawable.title);
        LogOut.setTitle("登出");
        LogOut.setMessage("您确定要退出登录吗");
        LogOut.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        LogOut.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        loadingData.show();
                        new Thread(new Runnable() {

                            public void run() {
                                clearLoginData();
                            }
                        }).start();
                    }
                }).show();
    }

    /**
     * Runs on the thread started in onResume and starts one more thread for the request. Every
     * outcome ends in a homeHandler message: 0 for success, 5 for result "100", 2 for any other
     * result, exception or no network.
     */
    private void loadData() {
        if (StaticString.isNetworkConnected(JiaYeActivity.this)) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        JSONObject result = logic.refreshJiaYeData(
                                "100014", username);
                        String data = result.optString("data");
                        // Result "100" is treated as a rejected login and clears the local login
                        // state through case 5, with faileDesc kept in dialogTitle.
                        if ("100".equals(result.optString("result"))) {
                            dialogTitle = result.optString("faileDesc");
                            homeHandler.sendEmptyMessage(5);
                        } else if ("1".equals(result.optString("result"))) {
                            // On result "1", the "data" string must parse as a JSON array whose
                            // first element is an object. An empty array or a non-object element
                            // throws JSONException and ends as a toast.
                            JSONObject jsonObject = (JSONObject) new JSONArray(data)
                                    .get(0);
                            // optString returns an empty string for a missing key, so absent
                            // fields clear the matching StaticString values. setView then shows
                            // counts of "0", and an empty name counts as logged out.
                            userName = jsonObject.optString("UTMPUSERID");
                            Log.e("jiaye","jiaye_data--->"+jsonObject.toString());
                            StaticString.user_name = userName;
                            StaticString.user_image_url = jsonObject.optString("headimgURL");

                            StaticString.my_article_num = jsonObject.optString("articleNum");
                            StaticString.my_club_num = jsonObject.optString("clubNum");
                            StaticString.my_email_num = jsonObject.optString("mailNum");
                            StaticString.my_friend_num = jsonObject.optString("friendNum");
                            StaticString.my_black_num = jsonObject.optString("blackNum");
                            StaticString.collect_num = jsonObject.optString("favNum");

                            StaticString.loginNum=jsonObject.optString("loginNum");

                            StaticString.attentionNum = jsonObject.optString("solicitudeNum");
                            StaticString.fansNum = jsonObject.optString("funsNum");
                            homeHandler.sendEmptyMessage(0);
                        } else {
                            dialogTitle = result.optString("faileDesc");
                            homeHandler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialogTitle = e.getMessage();
                        homeHandler.sendEmptyMessage(2);
                    } catch (org.apache.http.ParseException e) {
                        e.printStackTrace();
                        dialogTitle = e.getMessage();
                        homeHandler.sendEmptyMessage(2);
                    } catch (WSError e) {
                        e.printStackTrace();
                        dialogTitle = e.getMessage();
                        homeHandler.sendEmptyMessage(2);
                    }
                }
            }).start();
        } else {
            dialogTitle = "网络不给力，刷新数据失败！";
            homeHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on a worker thread from the logout dialog. The server's answer decides between full
     * local clearing through case 4 and an error dialog through case 3.
     */
    private void clearLoginData() {
        try {
            // The logout reply carries its payload as a string under "data"; that string is parsed
            // as a JSON array and its first object is read.
            String data = logic.getLogoutData().getString("data");
            logoutData = new JSONArray(data).getJSONObject(0);
            // Only a "logoutResult" of exactly "1" counts as success; a missing key or any other
            // value takes the failure path.
            if (logoutData.has("logoutResult") && logoutData.getString("logoutResult").equals("1")) {
                StaticString.closeLoading(loadingData);
                // Part of the clearing is done here on the worker thread (app data, names,
                // counts). The preferences and the view are reset afterwards in case 4 on the main
                // thread.
                StaticString.appData.clear();
                StaticString.user_name = "";
                StaticString.head_image_url = "";
                StaticString.user_image_url="";
                StaticString.attentionNum = "";
                StaticString.fansNum = "";
                // The message service is stopped only after a confirmed logout; on failure it
                // keeps running.
                Intent intentStopService = new Intent(this,MsgService.class);
                stopService(intentStopService);
                homeHandler.sendEmptyMessage(4);
            } else {
                dialogTitle = logoutData.getString("faileDesc");
                homeHandler.sendEmptyMessage(3);
            }

        } catch (JSONException e) {
            homeHandler.sendEmptyMessage(3);


        } catch (WSError e) {
            e.printStackTrace();
            homeHandler.sendEmptyMessage(3);
        }
    }

    /**
     * offlineDownloadText is static and is assigned only in init. Until a JiaYeActivity has been
     * created it is null, and there is no label to reset.
     */
    public static class OfflineDownloadReceiver extends BroadcastReceiver{
        /**
         * Only the label text changes here, and it uses a literal string rather than the resource
         * that init uses. The isOfflineDownload preference is not touched.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (JiaYeActivity.offlineDownloadText != null)
                JiaYeActivity.offlineDownloadText.setText("离线下载");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jiaye_activity, menu);
        return true;
    }

    @Override
    protected void onRestart() {
        // Redraws from StaticString as soon as the activity comes back, before onResume starts the
        // server refresh.
        setView();
        super.onRestart();
    }
}
