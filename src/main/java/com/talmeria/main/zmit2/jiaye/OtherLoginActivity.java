/*
 * Shows one switch for each external account type (Facebook, Twitter, Sina Weibo, WeChat, QQ) and
 * links that account to the user's server account or unlinks it. On start, a worker thread fetches
 * the list of bound accounts, and the main-thread handler turns the matching switches on before
 * any switch listener exists. Turning a switch on runs that service's sign-in flow, builds an id
 * of the form typeName_userId and passes it to bind(); turning a bound switch off calls unBind().
 * Worker threads report server result codes as messages, and the handler updates the row chosen by
 * the shared type field and then reinstalls the listeners. The isGoBind flag lets code re-check a
 * switch without starting a new sign-in.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.UserSelect;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.UISwitchButton;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.talmeria.util.Util;
import com.mob.tools.utils.UIHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆解绑功能
 */
public class OtherLoginActivity extends MBaseActivity implements Handler.Callback,
        View.OnClickListener, PlatformActionListener {
    /**
     * Key and secret are passed to TwitterAuthConfig in onCreate before Fabric starts the Twitter
     * kit.
     */
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * ShareSDK platform last given to authorize(); MSG_AUTH_COMPLETE reads the signed-in user id
     * from its store.
     */
    private Platform platform;
    private String tag = "other";
    /**
     * Issues the bound-list, bind and unbind requests; every call shown here runs on a worker
     * thread.
     */
    private LogicProxy logic = new LogicProxy();
    /**
     * Shown by authorize() and closed through dismissDialog() by the handler's result cases.
     */
    private LoadingData mProgressDialog;
    /**
     * Each switch maps to a type code: face 1, twitter 2, sina 3, wechat 4, qq 5. The server list,
     * bind and unbind use the same codes.
     */
    private UISwitchButton switch_face, switch_twitter, switch_sina, switch_qq, switch_wechat;
    private TextView tv_sina, tv_qq, tv_facebook, tv_twitter, tv_wechat;
    private RelativeLayout back;
    /**
     * type is the code of the row acted on last; switch listeners and sign-in callbacks write it,
     * and the handler reads it to pick the row to update, so a result always lands on the row
     * touched most recently. typeName is the matching id prefix, and UUID is the last id stored as
     * typeName_userId, which toUserSelect forwards.
     */
    private String type, typeName,UUID;
    /**
     * Filled by load() with the type codes of the accounts already bound, as strings, in server
     * order; uuids holds the matching ids at the same index.
     */
    private ArrayList<String> types;
    private ArrayList<String> uuids;
    private JSONArray jsonArrayGroup = null;
    /**
     * Error from the last request. A worker thread writes it before posting REQUEST_ERROR, and the
     * handler reads its tip text on the main thread.
     */
    private WSError mWSError = null;
    private SharedPreferences share;
    /**
     * Read from the "login" preferences under "modifyKeyF", with "Y" as the default; only the
     * value "N" makes switching off a bound row ask for confirmation first.
     */
    private String modifyKey;
    /**
     * Last user-info map that ShareSDK handed to onComplete.
     */
    private HashMap<String, Object> resHashMap;
    private JSONObject result;
    /**
     * 新浪是否绑定
     */
    private boolean sinaIsBind = false;
    /**
     * These flags hold the server-side bound state of each row. The off branch of each listener
     * calls unBind only when its flag is true, so switching off an unbound row only clears the
     * flag.
     */
    private boolean bookIsBind = false;
    private boolean twitterIsBind = false;
    private boolean qqIsBind = false;
    private boolean wechatIsBind = false;
    /**
     * One-shot guard. The cancel button of an unbind dialog sets it to false before re-checking
     * the switch, so the on-callback that follows resets it to true instead of starting a sign-in.
     * Example: the user cancels unbinding QQ, switch_qq.setChecked(true) fires, isGoBind is false,
     * it becomes true again, and no QQ login starts.
     */
    private boolean isGoBind = true;
    private TipsFactory tipsFactory;
    private boolean isTips = false;

    // 请求失败
    private static final int REQUEST_ERROR = 1;
    // 已绑定列表已取得
    private static final int BOUND_LIST_LOADED = 2;
    // 授权取消
    private static final int MSG_AUTH_CANCEL = 3;
    // 授权错误
    private static final int MSG_AUTH_ERROR = 4;
    //授权完成
    private static final int MSG_AUTH_COMPLETE = 5;
    // 登陆返回错误
    private static final int LOGIN_ERROR = 10;
    // 第三方帐号第一次使用
    private static final int NEVER_BIND = 7;
    // 第三方帐号已是老帐号
    private static final int OVER_BIND = 8;
    // 帐号已经绑定在其他帐号
    private static final int USER_IS_LOGIN = 9;
    // 绑定失败
    private static final int BIND_FAIL = 13;
    // 绑定成功
    private static final int BIND_SUCCESS = 14;
    // 解绑定失败
    private static final int UNBIND_FAIL = 15;
    // 解绑定成功
    private static final int UNBIND_SUCCESS = 16;
    // 微信授權登陸成功
    private static final int WECHAT_LOGIN_SUCESS = 21;
    /**
     * WeChat openid from the user-info reply; written on a worker thread before
     * WECHAT_LOGIN_SUCESS is posted and read by the handler.
     */
    private String mOpenid = "";
    // ==========================================微信授权登录=============================================

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created on first use in loginWithWeixin and reused after that.
     */
    private IWXAPI mWeixinAPI;
    /**
     * Public static slot for the WeChat reply; code outside this class fills it, and onResume
     * consumes it. The handler clears it, and LoginActivity's slot too, after WECHAT_LOGIN_SUCESS,
     * so a later onResume does not replay the same code.
     */
    public static BaseResp mResp = null;
    /**
     * Scope and state values sent with the WeChat authorization request.
     */
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_STATE = "mitclub_wx_login";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Authorization code taken from the SendAuth reply in onResume and turned into the token URL.
     */
    private String weixinCode;


    /**
     * Created as an activity field, so it handles messages on the main thread. Workers post result
     * codes here; each case updates the progress dialog, a toast, the switch, the label and the
     * bound flag for the row named by type, and setListener runs at the end.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by load() only when the parsed list fails its non-empty check.
                case 0:
                    Toast.makeText(OtherLoginActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_ERROR:
                    // mWSError was set by the worker thread that posted this message.
                    Toast.makeText(OtherLoginActivity.this, mWSError.getTip(OtherLoginActivity.this),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Only load() posts this. Listeners exist only after the handler has finished its
                // first message, so on the first load these setChecked calls start no sign-in.
                // Codes outside 1 to 5 are skipped. Example: types ["2","5"] turns on Twitter and
                // QQ and sets twitterIsBind and qqIsBind.
                case BOUND_LIST_LOADED:
                    for (int i = 0; i < types.size(); i++) {
                        String status = types.get(i);
                        switch (Integer.parseInt(status)) {
                            case 1:
                                switch_face.setChecked(true);
                                setText(tv_facebook, true);
                                bookIsBind = true;
                                break;
                            case 2:
                                switch_twitter.setChecked(true);
                                setText(tv_twitter, true);
                                twitterIsBind = true;
                                break;
                            case 3:
                                switch_sina.setChecked(true);
                                setText(tv_sina, true);
                                sinaIsBind = true;
                                break;
                            case 4:
                                switch_wechat.setChecked(true);
                                setText(tv_wechat, true);
                                wechatIsBind = true;
                                break;
                            case 5:
                                switch_qq.setChecked(true);
                                setText(tv_qq, true);
                                qqIsBind = true;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Posted only by unBind(), for server result 5; toUserSelect passes the current
                // UUID, type and typeName on to UserSelect.
                case NEVER_BIND:
                    // 第一次使用绑定帐号
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this.getApplicationContext(),
                            "无绑定账号，请选择用户类型进行绑定或注册", Toast.LENGTH_SHORT).show();
                    toUserSelect();
                    break;
                case OVER_BIND:
                    // 老帐号或者其他设备绑定
                    dismissDialog();
                    // Posted by bind() for server result 5; the row's switch and label are set
                    // back to off, and a toast names the service.
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(false);
                            setText(tv_facebook, false);
                            bookIsBind = true;
                            Toast.makeText(OtherLoginActivity.this, "FaceBook已绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            switch_twitter.setChecked(false);
                            setText(tv_twitter, false);
                            twitterIsBind = true;
                            Toast.makeText(OtherLoginActivity.this, "Twitter已绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            switch_sina.setChecked(false);
                            setText(tv_sina, false);
                            sinaIsBind = true;
                            Toast.makeText(OtherLoginActivity.this, "新浪微博已绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            switch_wechat.setChecked(false);
                            setText(tv_wechat, false);
                            wechatIsBind = true;
                            Toast.makeText(OtherLoginActivity.this, "微信已绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            switch_qq.setChecked(false);
                            setText(tv_qq, false);
                            qqIsBind = true;
                            Toast.makeText(OtherLoginActivity.this, "QQ已绑定", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case LOGIN_ERROR:
                    // 登陆返回错误
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                // Posted by bind() for result 2. Once listeners exist, setChecked(false) on a
                // checked switch runs its off branch, which finds the flag still false and only
                // clears it, so no unbind request goes out.
                case BIND_FAIL:
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(false);
                            setText(tv_facebook, false);
                            bookIsBind = false;
                            break;
                        case 2:
                            switch_twitter.setChecked(false);
                            setText(tv_twitter, false);
                            twitterIsBind = false;
                            break;
                        case 3:
                            switch_sina.setChecked(false);
                            setText(tv_sina, false);
                            sinaIsBind = false;
                            break;
                        case 4:
                            switch_wechat.setChecked(false);
                            setText(tv_wechat, false);
                            wechatIsBind = false;
                            break;
                        case 5:
                            switch_qq.setChecked(false);
                            setText(tv_qq, false);
                            qqIsBind = false;
                            break;
                        default:
                            break;
                    }
                    break;
                // Posted by bind() for result 1. The user's toggle has normally checked the switch
                // already, so setChecked(true) fires nothing, and the flag set to true makes a
                // later switch-off take the unbind path.
                case BIND_SUCCESS:
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(true);
                            setText(tv_facebook, true);
                            bookIsBind = true;
                            break;
                        case 2:
                            switch_twitter.setChecked(true);
                            setText(tv_twitter, true);
                            twitterIsBind = true;
                            break;
                        case 3:
                            switch_sina.setChecked(true);
                            setText(tv_sina, true);
                            sinaIsBind = true;
                            break;
                        case 4:
                            switch_wechat.setChecked(true);
                            setText(tv_wechat, true);
                            wechatIsBind = true;
                            break;
                        case 5:
                            switch_qq.setChecked(true);
                            setText(tv_qq, true);
                            qqIsBind = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_AUTH_CANCEL:
                    // 取消授权
                    Log.e("other", "授权已经被取消");
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, R.string.auth_cancel,
                            Toast.LENGTH_SHORT).show();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(false);
                            setText(tv_facebook, false);
                            break;
                        case 2:
                            switch_twitter.setChecked(false);
                            setText(tv_twitter, false);
                            break;
                        default:
                            break;
                    }
                    // 继续执行解绑失败的处理
                case UNBIND_FAIL:
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(true);
                            setText(tv_facebook, true);
                            bookIsBind = true;
                            break;
                        case 2:
                            switch_twitter.setChecked(true);
                            setText(tv_twitter, true);
                            twitterIsBind = true;
                            break;
                        case 3:
                            switch_sina.setChecked(true);
                            setText(tv_sina, true);
                            sinaIsBind = true;
                            break;
                        case 4:
                            switch_wechat.setChecked(true);
                            setText(tv_wechat, true);
                            wechatIsBind = true;
                            break;
                        case 5:
                            switch_qq.setChecked(true);
                            setText(tv_qq, true);
                            qqIsBind = true;
                            break;
                        default:
                            break;
                    }
                    break;
                // Posted by unBind() for result 1. The user's toggle already turned the switch
                // off, so setChecked(false) fires nothing, and only the label and flag change.
                case UNBIND_SUCCESS:
                    dismissDialog();
                    Toast.makeText(OtherLoginActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            switch_face.setChecked(false);
                            setText(tv_facebook, false);
                            bookIsBind = false;
                            break;
                        case 2:
                            switch_twitter.setChecked(false);
                            setText(tv_twitter, false);
                            twitterIsBind = false;
                            break;
                        case 3:
                            switch_sina.setChecked(false);
                            setText(tv_sina, false);
                            sinaIsBind = false;
                            break;
                        case 4:
                            switch_wechat.setChecked(false);
                            setText(tv_wechat, false);
                            wechatIsBind = false;
                            break;
                        case 5:
                            switch_qq.setChecked(false);
                            setText(tv_qq, false);
                            qqIsBind = false;
                            break;
                        default:
                            break;
                    }
                    break;
                // Posted by WXGetUserInfo once it has a non-empty openid; the bind starts from
                // here on the main thread.
                case WECHAT_LOGIN_SUCESS:
                    wechatLoginSuccess(mOpenid);
                    mResp = null;
                    LoginActivity.mResp = null;
                    break;
                // Posted by bind() for server result 6; the row is forced back to unbound, and a
                // toast says the account is tied to another user.
                case 20:
                    dismissDialog();
                    switch (Integer.parseInt(type)) {
                        case 1:
                            setText(tv_facebook, false);
                            bookIsBind = false;
                            ToastUtil.showShortToast(OtherLoginActivity.this, "当前Fackbook账号已绑定其他账号");
                            switch_face.setChecked(false);
                            setText(tv_facebook, false);
                            bookIsBind = false;
                            break;
                        case 2:
                            ToastUtil.showShortToast(OtherLoginActivity.this, "当前Twitter账号已绑定其他账号");
                            switch_twitter.setChecked(false);
                            setText(tv_twitter, false);
                            twitterIsBind = false;
                            break;
                        case 3:
                            ToastUtil.showShortToast(OtherLoginActivity.this, "当前Sina账号已绑定其他账号");
                            switch_sina.setChecked(false);
                            setText(tv_sina, false);
                            sinaIsBind = false;
                            break;
                        case 4:
                            ToastUtil.showShortToast(OtherLoginActivity.this, "当前微信账号已绑定其他账号");
                            switch_wechat.setChecked(false);
                            setText(tv_wechat, false);
                            wechatIsBind = false;
                            break;
                        case 5:
                            ToastUtil.showShortToast(OtherLoginActivity.this, "当前QQ账号已绑定其他账号");
                            switch_qq.setChecked(false);
                            setText(tv_qq, false);
                            qqIsBind = false;
                            break;
                    }
                    break;
                // Posted by bind() for server result 9; only a toast is shown, and the switch
                // keeps its state.
                case 25:
                    Toast.makeText(OtherLoginActivity.this, "第三方帐号已经被绑定在其他账户", Toast.LENGTH_SHORT).show();

                    break;

            }
            // Runs after every message, so listeners are first attached once the bound list or its
            // error has been handled; each call replaces the listener on all five switches.
            setListener();
        }

    };

    /**
     * Receives the ShareSDK outcomes that onCancel, onComplete and onError forward through
     * UIHandler with this activity as callback, separate from the handler field. Cancel and error
     * turn the row named by type back off; completion builds the id and binds it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                // 取消授权
                dismissDialog();
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                switch (Integer.parseInt(type)) {
                    case 1:
                        switch_face.setChecked(false);
                        setText(tv_facebook, false);
                        break;
                    case 2:
                        switch_twitter.setChecked(false);
                        setText(tv_twitter, false);
                        break;
                    case 3:
                        switch_sina.setChecked(false);
                        setText(tv_sina, false);
                        break;
                    case 4:
                        switch_wechat.setChecked(false);
                        setText(tv_wechat, false);
                        break;
                    case 5:
                        switch_qq.setChecked(false);
                        setText(tv_qq, false);
                        break;
                    default:
                        break;
                }
            }
            break;
            case MSG_AUTH_ERROR: {
                // 授权失败
                dismissDialog();
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                switch (Integer.parseInt(type)) {
                    case 1:
                        switch_face.setChecked(false);
                        setText(tv_facebook, false);
                        break;
                    case 2:
                        switch_twitter.setChecked(false);
                        setText(tv_twitter, false);
                        break;
                    case 3:
                        switch_sina.setChecked(false);
                        setText(tv_sina, false);
                        break;
                    case 4:
                        switch_wechat.setChecked(false);
                        setText(tv_wechat, false);
                        break;
                    case 5:
                        switch_qq.setChecked(false);
                        setText(tv_qq, false);
                        break;

                    default:
                        break;
                }
            }
            break;
            // platform is the object authorize() stored, and its store holds the signed-in user
            // id. Example: typeName "weibo" and user id "123" give UUID "weibo_123". bind() starts
            // a thread of its own, so the request runs two threads down from here.
            case MSG_AUTH_COMPLETE:
                String userId = platform.getDb().getUserId();
                UUID = typeName + "_" + userId;
                new Thread(){

                    public void run() {
                        super.run();

                        bind(UUID, type);
                    }
                }.start();

                break;
        }
        return false;
    }
    /**
     * Started from onResume; on this thread WXGetAccessToken does the token request and then the
     * user-info request.
     */
    public Runnable downloadRun=new Runnable() {
        @Override
        public void run() {
            WXGetAccessToken();
        }
    };
    /**
     * The SDKs are set up before initView because initView reads Twitter.getInstance(), and
     * mTencent must exist before the QQ switch can call onClickLogin. modifyKey and
     * callbackManager are assigned after initView starts the load thread. They are still set in
     * time, because listeners are attached only by a handler message, which the main thread
     * handles after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig));
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());

        setContentView(R.layout.activity_otherlogin);
        tipsFactory = TipsFactory.getInstance();
        mProgressDialog = new LoadingData(OtherLoginActivity.this);

        ShareSDK.initSDK(this);
        initView();
        // Private preferences file "login"; its modifyKeyF value decides whether an unbind needs
        // confirmation.
        share = getSharedPreferences("login", MODE_PRIVATE);
        modifyKey = share.getString("modifyKeyF", "Y");
        callbackManager = CallbackManager.Factory.create();
    }
    private CallbackManager callbackManager;
    private Twitter twitter;
    /**
     * Every switch is forced off while none has a listener, so no sign-in starts. The bound list
     * is then fetched off the main thread, and its result turns the right switches on.
     */
    public void initView() {
        twitter = Twitter.getInstance();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.other_login_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        tv_sina = (TextView) findViewById(R.id.tv_sina);
        tv_facebook = (TextView) findViewById(R.id.tv_facebook);
        tv_twitter = (TextView) findViewById(R.id.tv_twitter);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        switch_face = (UISwitchButton) findViewById(R.id.switch1);
        switch_twitter = (UISwitchButton) findViewById(R.id.switch2);
        switch_sina = (UISwitchButton) findViewById(R.id.switch3);
        switch_qq = (UISwitchButton) findViewById(R.id.switch4);
        switch_wechat = (UISwitchButton) findViewById(R.id.switch5);
        switch_sina.setChecked(false);
        switch_qq.setChecked(false);
        switch_face.setChecked(false);
        switch_twitter.setChecked(false);
        switch_wechat.setChecked(false);
        setText(tv_facebook, false);
        setText(tv_sina, false);
        setText(tv_twitter, false);
        setText(tv_qq, false);
        setText(tv_wechat, false);
        new Thread() {

            public void run() {

                load();
            }

            ;
        }.start();
    }

    /**
     * The five listeners share one shape. Each sets type; a check starts that service's sign-in
     * unless isGoBind was cleared; an uncheck of a bound row calls unBind, after a confirmation
     * dialog when modifyKey is "N". The dialog's cancel button re-checks the switch with isGoBind
     * false, so no sign-in follows.
     */
    public void setListener() {
        switch_sina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Sina goes through ShareSDK: authorize() shows the progress dialog, and the
                // outcome comes back through handleMessage(Message).
                type = "3";
                // Any exception thrown while starting the flow is shown as a toast of its message
                // instead of leaving the listener.
                try {
                    if (isChecked) {
                        if (isGoBind) {
                            authorize(new SinaWeibo(getApplicationContext()),
                                    "3");
                        } else {
                            isGoBind = true;
                        }
                    } else {
                        if (sinaIsBind) {
                            if (modifyKey.equals("N")) {
                                // 弹框

                                View view = LayoutInflater.from(
                                        OtherLoginActivity.this).inflate(
                                        R.layout.addcancel, null);
                                // Confirmation dialog; its two buttons choose between unbinding
                                // and putting the switch back on.
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                ((Button) view.findViewById(R.id.tips_content))
                                        .setText("解绑后账号不能找回,是否继续解绑?");
                                Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // dismissDialog closes the progress dialog, not this
                                        // confirmation dialog; the confirmation dialog is closed
                                        // by dialog.dismiss() below.
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_sina.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new Thread() {

                                            public void run() {

                                                // The thread reads the type field when it runs, not
                                                // when the button was pressed, so another switch
                                                // touched in between changes which code is sent.
                                                unBind(type);
                                            }

                                            ;
                                        }.start();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                new Thread() {

                                    public void run() {

                                        unBind(type);
                                    }

                                    ;
                                }.start();
                            }
                        } else {
                            sinaIsBind = false;
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        switch_qq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // QQ login starts on a worker thread. Its reply comes back through
                // onActivityResult to loginListener, which leads to updateUserInfo and then bind.
                type = "5";
                try {
                    if (isChecked) {
                        if (isGoBind) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    onClickLogin();
                                }
                            }.start();
                        } else {
                            isGoBind = true;
                        }
                    } else {
                        if (qqIsBind) {
                            if (modifyKey.equals("N")) {
                                // 弹框

                                View view = LayoutInflater.from(OtherLoginActivity.this).inflate(R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                ((Button) view.findViewById(R.id.tips_content))
                                        .setText("解绑后账号不能找回,是否继续解绑?");
                                Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view.findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_qq.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new Thread() {

                                            public void run() {

                                                unBind(type);
                                            }

                                            ;
                                        }.start();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                new Thread() {

                                    public void run() {
                                        unBind(type);
                                    }

                                    ;
                                }.start();
                            }
                        } else {
                            qqIsBind = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        switch_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // loginWithWeixin only sends the request; the WeChat reply is picked up later in
                // onResume.
                type = "4";
                if (isChecked) {
                    if (isGoBind) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                loginWithWeixin();
                            }
                        }.start();
                    } else {
                        isGoBind = true;
                    }
                } else {
                    if (wechatIsBind) {
                        if (modifyKey.equals("N")) {
                            // 弹框

                            View view =
                                    LayoutInflater.from(OtherLoginActivity.this)
                                            .inflate(R.layout.addcancel, null);
                            final Dialog dialog = new Dialog(
                                    OtherLoginActivity.this, R.style.dialog);
                            dialog.setContentView(view);
                            // With back-press and outside-touch cancel disabled, the user has to
                            // press one of the two buttons, so the switch is either re-checked or
                            // unbound.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            Button cancel =
                                    (Button) view.findViewById(R.id.dialog_cancel);
                            Button yes = (Button) view.findViewById(R.id.dialog_ok);

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissDialog();
                                    isGoBind = false;
                                    switch_wechat.setChecked(true);
                                    dialog.dismiss();
                                }
                            });

                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new Thread() {
                                        public void run() {
                                            unBind(type);
                                        }
                                    }.start();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            new Thread() {
                                public void run() {
                                    unBind(type);
                                }
                            }.start();
                        }
                    } else {
                        wechatIsBind = false;
                    }
                }

            }
        });
        // Facebook login is started with the "user_friends" read permission. The result reaches
        // this callback through callbackManager in onActivityResult.
        switch_face.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                type = "1";
                try {
                    if (isChecked) {
                        if (isGoBind) {
                            new Thread() {

                                public void run() {
                                    super.run();
                                    Log.e("msg", "进入facebookbind方法");
                                    LoginManager manager = LoginManager.getInstance();
                                    manager.logInWithReadPermissions(OtherLoginActivity.this,
                                            Arrays.asList("user_friends"));
                                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                        @Override
                                        public void onSuccess(LoginResult loginResult) {
                                            type="1";
                                            typeName="facebook";
                                           String userid=loginResult.getAccessToken().getUserId();
                                            // A local UUID hides the field, so the UUID field
                                            // keeps its earlier value; example: user id "42" binds
                                            // "facebook_42".
                                            String UUID=typeName+"_"+userid;
                                            bind(UUID,type);
                                        }

                                        @Override
                                        public void onCancel() {
                                            Toast.makeText(OtherLoginActivity.this
                                                    .getApplicationContext(), "授权操作取消",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(FacebookException e) {
                                            Toast.makeText(OtherLoginActivity.this.getApplicationContext(),
                                                    "facebook授权错误",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                };
                            }.start();
                        } else {
                            isGoBind = true;
                        }
                    } else {
                        if (bookIsBind) {
                            if (modifyKey.equals("N")) {
                                // 弹框

                                View view = LayoutInflater.from(
                                        OtherLoginActivity.this).inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                ((Button) view.findViewById(R.id.tips_content))
                                        .setText("解绑后账号不能找回,是否继续解绑?");
                                Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_face.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new Thread() {

                                            public void run() {

                                                unBind(type);
                                            }

                                            ;
                                        }.start();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                new Thread() {

                                    public void run() {

                                        unBind(type);
                                    }

                                    ;
                                }.start();
                            }
                        } else {
                            bookIsBind = false;
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Twitter.logIn reports through the callback; on success the id is stored in the UUID
        // field, e.g. "twitter_7", and sent to bind.
        switch_twitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                type = "2";
                try {

                    if (isChecked) {
                        if (isGoBind) {
                            new Thread() {

                                public void run() {
                                    super.run();
                                    Log.e("msg","进入twitterbind方法");
                                    Twitter.logIn(OtherLoginActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                                        @Override
                                        public void success(Result<TwitterSession> result) {
                                            Log.e("msg","twitter授權成功進來了");
                                            long userid=result.data.getUserId();
                                            type="2";
                                            typeName="twitter";
                                            UUID=typeName+"_"+userid;
                                            bind(UUID,type);
                                        }

                                        @Override
                                        public void failure(TwitterException e) {
                                            Log.e("msg","twitter授權shibai");
                                        }
                                    });



                                    ;
                                }
                            }.start();
                        } else {
                            isGoBind = true;
                        }
                    } else {
                        if (twitterIsBind) {
                            if (modifyKey.equals("N")) {
                                // 弹框

                                View view = LayoutInflater.from(
                                        OtherLoginActivity.this).inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                ((Button) view.findViewById(R.id.tips_content))
                                        .setText("解绑后账号不能找回,是否继续解绑?");
                                Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_twitter.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new Thread() {

                                            public void run() {

                                                unBind(type);
                                            }

                                            ;
                                        }.start();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                new Thread() {

                                    public void run() {

                                        unBind(type);
                                    }

                                    ;
                                }.start();
                            }
                        } else {
                            twitterIsBind = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed to this listener do nothing.
        switch (v.getId()) {

        }
    }

    /**
     * Runs on the thread started by initView. Each element of the data array must carry "type" and
     * "UUID" strings. A missing key throws JSONException, which is recorded as a parse error and
     * reported as REQUEST_ERROR instead of BOUND_LIST_LOADED.
     */
    public void load() {
        // New lists on each call, so a reload starts without earlier entries.
        types = new ArrayList<String>();
        uuids = new ArrayList<String>();
        try {
            JSONObject result = logic.requestUserBoundList("1204");
            // getString returns the data value as text, which the next step parses again as a JSON
            // array.
            String dataStr = result.getString("data");
            Log.e(tag,"load"+result.toString());
            jsonArrayGroup = new JSONArray(dataStr);
            if (jsonArrayGroup != null&&!jsonArrayGroup.equals("")) {
                for (int i = 0; jsonArrayGroup != null
                        && i < jsonArrayGroup.length(); i++) {
                    JSONObject object = jsonArrayGroup.getJSONObject(i);
                    types.add(object.getString("type"));
                    uuids.add(object.getString("UUID"));
                }
            }
            else{
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }

        // One of these two messages is always posted, and handling it is also what first attaches
        // the switch listeners.
        if (mWSError != null) {
            handler.sendEmptyMessage(REQUEST_ERROR);
        } else {
            handler.sendEmptyMessage(BOUND_LIST_LOADED);
        }
    }

    /**
     * Sets the label text and color for the bound and unbound states; callers pair it with
     * setChecked so the label and the switch change together.
     */
    public void setText(TextView tv, boolean isBound) {
        if (isBound) {
            tv.setText("已绑定");
            tv.setTextColor(Color.parseColor("#4dd963"));
        } else {
            tv.setText("未绑定");
            tv.setTextColor(Color.parseColor("#bbbbbb"));
        }
    }

    /**
     * Only the Sina listener calls this. It maps type to typeName (3 gives "weibo"), keeps plat
     * for MSG_AUTH_COMPLETE, and asks for user info, whose outcome reaches onCancel, onComplete or
     * onError on this activity. A null plat does nothing, and no progress dialog is shown.
     */
    private void authorize(Platform plat, String loadType) {
        if (plat != null) {
            type = loadType;

            if ("1".equals(type)) {
                typeName = "facebook";
            } else if ("2".equals(type)) {
                typeName = "twitter";
            } else if ("3".equals(type)) {
                typeName = "weibo";
            } else if ("4".equals(type)) {
                typeName = "weixin";
            } else if ("5".equals(type)) {
                typeName = "qzone";
            }

            platform = plat;
            // Dropping a still-valid stored account makes the user authorize again instead of
            // reusing the old session.
            if (plat.isValid()) {
                plat.removeAccount();
            }
            plat.setPlatformActionListener(this);
            plat.SSOSetting(true);// 打开网页授权登录
            plat.showUser(null);// 登录用户输入用户名或密码授权
            mProgressDialog.show();
        }
    }



    /**
     * Runs the request on its own thread, so callers may be on the main thread or a worker. Result
     * codes map to messages: 1 BIND_SUCCESS, 2 BIND_FAIL, 5 OVER_BIND, 6 message 20, 9 message 25;
     * any other code posts nothing.
     */
    public void bind(final String uuid, final String type) {
        new Thread() {

            public void run() {
                super.run();
                JSONObject result;
                int resultCode=0;
                // mWSError is shared with the handler; clearing it first keeps an older error from
                // being reported for this request.
                mWSError = null;
                try {
                    result = logic.requestBound("1205", uuid, type);
                    resultCode = result.getInt("result");
                    Log.e(tag,"result"+result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    mWSError = new WSError(e.getMessage(), WSError.PARSE);
                } catch (ParseException e) {
                    e.printStackTrace();
                    mWSError = new WSError(e.getMessage(), WSError.PARSE);
                } catch (WSError e) {
                    e.printStackTrace();
                    mWSError = e;
                }
                if (mWSError != null) {
                    handler.sendEmptyMessage(REQUEST_ERROR);
                } else if (resultCode == 5) {
                    handler.sendEmptyMessage(OVER_BIND);
                } else if (resultCode == 2) {
                    handler.sendEmptyMessage(BIND_FAIL);
                } else if (resultCode == 1) {
                    handler.sendEmptyMessage(BIND_SUCCESS);
                }else if(resultCode==6){
                    handler.sendEmptyMessage(20);
                }else if(resultCode==9){
                    handler.sendEmptyMessage(25);
                }
            }

            ;
        }.start();
    }

    /**
     * Blocks the calling thread for the whole request, and every caller shown starts a thread
     * first. Codes: 1 UNBIND_SUCCESS, 2 UNBIND_FAIL, 5 NEVER_BIND; any other code posts nothing.
     * The server unbinds the code passed in, while the handler updates the row named by the type
     * field.
     */
    public void unBind(final String type) {
        JSONObject result;
        int resultCode=0;
        mWSError = null;
        try {
            result = logic.requestUnBound("1207", type);
            resultCode = result.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }
        if (mWSError != null) {
            handler.sendEmptyMessage(REQUEST_ERROR);
        } else if (resultCode == 5) {
            handler.sendEmptyMessage(NEVER_BIND);
        } else if (resultCode == 2) {
            handler.sendEmptyMessage(UNBIND_FAIL);
        } else if (resultCode == 1) {
            handler.sendEmptyMessage(UNBIND_SUCCESS);
        }
    }

    /**
     * Only the user-info action is forwarded; UIHandler delivers the message to
     * handleMessage(Message) of this activity, not to the handler field.
     */
    @Override
    public void onCancel(Platform plat, int action) {
        Log.e(tag,"onCancel");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * The completion message is sent before res is stored. The MSG_AUTH_COMPLETE step takes the
     * user id from the platform store, not from res.
     */
    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Log.e(tag,"onComplete");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        }
        resHashMap=res;
        Log.e(tag,"res"+res.toString());
    }

    /**
     * As with cancel, only the user-info action reaches the activity; the stack trace is printed
     * for every action.
     */
    @Override
    public void onError(Platform plat, int action, Throwable throwable) {
        Log.e(tag,"onError");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    /**
     * The null check lets this be called even when the progress dialog was never created.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void toUserSelect() {
        /**
         * 跳转至普通注册流程
         */

        Intent intent = new Intent();
        // The UUID field is written only by MSG_AUTH_COMPLETE and by the Twitter success path; the
        // Facebook, QQ and WeChat paths build a local id and leave the field unchanged.
        intent.setClass(this, UserSelect.class);
        intent.putExtra("UUID", UUID);
        intent.putExtra("type", type);
        intent.putExtra("typeName",typeName);
        StaticString.myStartActivity(intent, this, true);
    }

    private void showTipDialog(String title, String message) {

        // The OK listener is empty; AlertDialog closes itself when one of its buttons is pressed.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {


                            }
                        }).show();
    }



    // ==================================微信登录相关代码===========================================

    @Override
    protected void onResume() {
        super.onResume();
        // 1: 微信授权(SendAuth)的返回
        if (mResp != null && mResp.getType() == 1) {
            Log.e("WeChatLogin","onresume");
            // The cast is valid because type 1 was checked above.
            weixinCode = ((SendAuth.Resp) mResp).code;
            // The token URL goes into the static get_access_token before the thread starts,
            // because WXGetAccessToken reads it from there.
            get_access_token=getCodeRequest(weixinCode);
            Log.e("WeChatLogin","downloadRun");
            Thread downloadThread = new Thread(downloadRun);
            Log.e("WeChatLogin","onresume");
            downloadThread.start();
            Log.e("WeChatLogin","downloadRun执行完毕");
            try{
                // join makes onResume wait until both WeChat HTTP requests on downloadRun have
                // finished.
                downloadThread.join();
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on a worker thread, so the toast is posted through runOnUiThread. registerApp comes
     * before sendReq; the WeChat client answers outside this activity, and its answer arrives
     * through mResp in onResume.
     */
    private void loginWithWeixin() {
        if (mWeixinAPI == null) {
            Log.e("WeChatLogin","创建实例");
            mWeixinAPI = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        }

        if (!mWeixinAPI.isWXAppInstalled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OtherLoginActivity.this, "您还没安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            mWeixinAPI.registerApp(WECHAT_APP_ID);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = WEIXIN_SCOPE;
            req.state = WEIXIN_STATE;
            mWeixinAPI.sendReq(req);
            Log.e("WeChatLogin","发送请求完毕");
        }
    }

    /**
     * Posts to the URL built by getCodeRequest, reads the whole body and takes access_token and
     * openid. If the status is not 200 or a step throws, both can stay empty strings, and the
     * user-info request is still sent with them.
     */
    private void WXGetAccessToken(){
        Log.e("WeChatLogin","WXGetAccessToken()");
        HttpClient get_access_token_httpClient = new DefaultHttpClient();
        HttpClient get_user_info_httpClient = new DefaultHttpClient();
        String access_token="";
        String openid="";
        try {
            //通过http的post方法 请求access_token，并且获取到了openid
            //我们在上面已经获取了code，通过这个code来获取access_token和openid
            HttpPost postMethod = new HttpPost(get_access_token);
            HttpResponse response = get_access_token_httpClient.execute(postMethod); //执行POST方法
            if(response.getStatusLine().getStatusCode()==200){
                InputStream is = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String str = "";
                // readLine drops the line breaks, which JSON parsing does not need.
                while((str = br.readLine())!=null){
                    sb.append(str);
                }
                is.close();
                String josn = sb.toString();
                JSONObject json1 = new JSONObject(josn);
                // A missing key throws JSONException, caught below, so access_token can be set
                // while openid stays empty.
                access_token = (String) json1.get("access_token");
                openid = (String) json1.get("openid");
                Log.e("WeChatLogin", "WXGetAccessToken()-->" + openid);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String get_user_info_url = getUserInfo(access_token,openid);

        WXGetUserInfo(get_user_info_url);

    }


    /**
     * Example: openid "abc" binds "weixin_abc". A local UUID is used, so the UUID field keeps its
     * earlier value.
     */
    private void wechatLoginSuccess(String openId) {
        type = "4";

        typeName = "weixin";

        String userId = openId;
        String UUID = typeName + "_" + userId;
        bind(UUID, type);
    }


    /*********************** 微信认证登录请求 ****************************/

    /**
     * 微信请求Token
     */
    private static String get_access_token = "";

    /**
     * 根据CODE获取到ACCESS_TOKEN和OPENID
     */
    public static String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?"
            + "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

    /**
     * 根据TOKEN和OPENID 获取到 用户信息
     */
    public static String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?"
            + "access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * Fills in the two upper-case placeholders. replace is case-sensitive, so the lower-case keys
     * "access_token=" and "openid=" stay intact. Example: token "a b" and openid "x" give
     * "...access_token=a+b&openid=x".
     */
    public static String getUserInfo(String access_token, String openid) {

        String url = GetUserInfo.replace("ACCESS_TOKEN",
                urlEnodeUTF8(access_token));
        url = url.replace("OPENID", urlEnodeUTF8(openid));
        return url;
    }

    /**
     * 转码
     */
    public static String urlEnodeUTF8(String str) {
        // Form-encodes with UTF-8, so a space becomes "+" and "/" becomes "%2F"; if encoding
        // throws, the input comes back unchanged.
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * On status 200, stores the reply's openid in mOpenid, and only a non-empty openid posts
     * WECHAT_LOGIN_SUCESS, which binds on the main thread. The message is posted before nickname
     * and headimgurl are read, so a reply that lacks them still leads to a bind.
     */
    private void WXGetUserInfo(String get_user_info_url){

        Log.e("WeChatLogin","进入WXGetUserInfo()");

        String nickname = "";
        String headimgurl = "";


        HttpClient get_access_token_httpClient = new DefaultHttpClient();
        try {

            //该URL用来获取用户信息
            HttpGet getMethod = new HttpGet(get_user_info_url);
            HttpResponse response1 = get_access_token_httpClient.execute(getMethod); //执行GET方法
            if(response1.getStatusLine().getStatusCode()==200){
                InputStream is = response1.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String str = "";
                while((str = br.readLine())!=null){
                    sb.append(str);
                }
                is.close();
                String josn = sb.toString();
                JSONObject json1 = new JSONObject(josn);
                String openid = (String) json1.get("openid");
                mOpenid=openid;
                if(!mOpenid.isEmpty()){
                    Log.e("WeChatLogin", "准备绑定");
                    handler.sendEmptyMessage(WECHAT_LOGIN_SUCESS);

                }
                //查看是否能获取到openid
                Log.e("WXopenid","WXopenid-->"+openid);
                nickname = (String) json1.get("nickname");
                headimgurl = (String) json1.get("headimgurl");
                return;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
    /**
     * Placeholders are replaced in the order APPID, SECRET, CODE; "grant_type=authorization_code"
     * is not touched because replace matches case. Example: code "x/y" is inserted as "x%2Fy".
     */
    public static String getCodeRequest(String code) {
        String result = GetCodeRequest.replace("APPID",
                urlEnodeUTF8(WECHAT_APP_ID));
        result = result.replace("SECRET",
                urlEnodeUTF8(WECHAT_APP_SECRET));
        result = result.replace("CODE", urlEnodeUTF8(code));
        return result;
    }

    // ================================QQ登录绑定==============================================

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";				//腾讯QQ登录的appID
    /**
     * Static and created in onCreate; initOpenidAndToken writes the token into it, and
     * onClickLogin and updateUserInfo read its session.
     */
    public static Tencent mTencent;
    private UserInfo mInfo;
    /**
     * The same object goes to mTencent.login and to Tencent.onActivityResultData, so the login
     * reply from onActivityResult reaches doComplete: the token is stored first, then
     * updateUserInfo runs, and its success binds.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Rejects a null or empty JSON reply with a dialog before doComplete sees it; onComplete casts
     * the reply to JSONObject.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(OtherLoginActivity.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showResultDialog(OtherLoginActivity.this, "返回为空", "登录失败");
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(OtherLoginActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(OtherLoginActivity.this, "onCancel: ");
            Util.dismissDialog();
        }
    }

    /**
     * All three values must be non-empty before any of them is applied. A missing key throws
     * inside the try and is ignored, which leaves mTencent's session as it was.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            Log.e("QQlogin","openId-->"+openId);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With no valid session it starts login with scope "all"; with a valid session it logs out
     * instead, so that toggle ends without a bind.
     */
    private void onClickLogin() {
        if (!mTencent.isSessionValid()) {
            IUiListener listener = loginListener;
            mTencent.login(this, "all", listener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            mTencent.logout(this);
        }
    }


    /**
     * Relies on the session stored by initOpenidAndToken. The user-info reply itself is not read:
     * onComplete binds "qzone_" plus mTencent's openid, e.g. "qzone_ABC", through a local UUID.
     */
    private void updateUserInfo() {
        Log.e("QQlogin","mTencent.isSessionValid()"+mTencent.isSessionValid());
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.e("QQlogin","错误");
                }

                @Override
                public void onComplete(final Object response) {
                    Log.e("QQlogin","成功还不run");
                    type="5";
                    typeName="qzone";
                    String userId=mTencent.getOpenId();
                    Log.e("QQlogin","type-->"+type+"typename-->"+typeName+"Userid-->"+userId);
                    String UUID=typeName+"_"+userId;
                    bind(UUID,type);
                }


                @Override
                public void onCancel() {
                    Log.e("QQlogin","取消");
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("msg","facebook回調執行了");
       // callbackManager delivers the Facebook login result to the FacebookCallback registered in
       // the Facebook switch listener.
       callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("msg","twitter調用此方法了");
        TwitterAuthClient twitterauthclient=new TwitterAuthClient();
        // A new TwitterAuthClient is made on each call, and the same result is passed to it as
        // well.
        twitterauthclient.onActivityResult(requestCode, resultCode, data);
        // QQ登录的请求码
        if(requestCode == 11101 || requestCode == 10102) {
            // loginListener receives the QQ result here and continues the chain to updateUserInfo
            // and bind.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }
}
