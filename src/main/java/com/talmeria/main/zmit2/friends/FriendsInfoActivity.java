/*
 * Shows a forum user's profile screen. The user name and an optional icon URL come from the
 * launching intent, and every resume fetches the profile on a background thread, parses it into a
 * User and hands it to a main-thread Handler that fills the views. The friend and follow buttons
 * act on their current label text, so that text doubles as the friendship and follow state, and
 * both need a login first. Follow and unfollow requests also run on worker threads and, on
 * success, call onResume again to reload the profile. A broadcast with action "ExitThisActivity"
 * closes the screen; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.talmeria.main.zmit2.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.home.ZmitUserInfoChange;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfoActivity extends MBaseActivity implements View.OnClickListener {
	private ImageView iv_userpic;
	private TextView tv_username, tv_nickname, tv_attention, tv_addfriend,
			tv_identify, tv_jingyz, tv_loginNum, tv_postArticleNum, tv_weibi,
			tv_keyongweibi, tv_self_introduec, tv_email, tv_attention_btn;
	/**
	 * Besides being displayed, this value is sent as the user key in every request and compared
	 * with StaticString.user_name to detect that the signed-in user is viewing their own profile.
	 */
	private String userId;// 注意这里"userId"表示显示英文名的，并不存储真正的id

	/**
	 * isfriend, isblack and numeral_user_id are copied from the last successful load in
	 * loadFriendsData and stay null until then; they feed the follow requests and the settings
	 * screen.
	 */
	private String isfriend;
	/**
	 * Message codes for the Handler; worker threads send them and handleMessage switches on them.
	 */
	protected static final int LOAD_FRIENDSINFO_SUCCESS = 0;
	protected static final int LOAD_FRIENDSINFO_FAIL = 1;
	protected static final int ADD_ATTENTION_SUCCESS = 2;
	protected static final int ADD_ATTENTION_FAILED = 3;
	protected static final int CANCEL_ATTENTION_SUCCESS = 4;
	protected static final int CANCEL_ATTENTION_FAILED = 5;
	private static String tag = "FriendsInfoActivity";

	private LogicProxy lc;
	ImageLoader imageLoader;
	private TipsFactory tipsFactory;
	private User userInfo;
	private String isblack;
	private String numeral_user_id;
	/**
	 * Written by a worker thread just before it posts a *_FAILED message, which the Handler then
	 * reads on the main thread to show the toast.
	 */
	private String exception_desc;
	private String shuomd;
	/**
	 * Both default to empty strings; usericon changes only when the intent carries a non-empty
	 * icon URL, and nickname is set by each successful load.
	 */
	private String usericon="";
	private String nickname="";
	/**
	 * No memory or disk caching, and RGB_565 uses 2 bytes per pixel instead of 4; the default icon
	 * covers loading, an empty URL and a failed load, and resetViewBeforeLoading clears the
	 * previous picture first.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
	.cacheOnDisk(false).resetViewBeforeLoading(true)
	.showImageOnLoading(R.drawable.default_icon)
	.showImageForEmptyUri(R.drawable.default_icon)
	.showImageOnFail(R.drawable.default_icon)  
	.build();

	/**
	 * Created during construction on the main thread, so handleMessage runs there and is the only
	 * place the worker results reach the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FRIENDSINFO_SUCCESS:
				ArrayList<User> friendsData = (ArrayList<User>) msg.obj;
				// refreshDatas always puts exactly one User in the list, so index 0 is the loaded
				// profile; it is kept for ChatActivity.
				userInfo = friendsData.get(0);
				loadFriendsData(userInfo); // 加载数据
				break;
			case LOAD_FRIENDSINFO_FAIL:
				tipsFactory.dismissLoadingDialog();
				// Either the server response or, after an exception, an empty JSONObject; in the
				// empty case optString falls back to the no_data string.
				JSONObject result = (JSONObject) msg.obj;
				BaseTools.showToastTip(FriendsInfoActivity.this,
						result.optString("exception_desc", getString(R.string.no_data)));
				break;
			case ADD_ATTENTION_SUCCESS:
				Toast.makeText(FriendsInfoActivity.this, "关注成功",
						Toast.LENGTH_SHORT).show();
				// Calling onResume directly shows the loading dialog and refetches, so the follow
				// button label reflects the new state.
				onResume();
				break;
			case ADD_ATTENTION_FAILED:
				Toast.makeText(FriendsInfoActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			case CANCEL_ATTENTION_SUCCESS:
				Toast.makeText(FriendsInfoActivity.this, "取消关注成功",
						Toast.LENGTH_SHORT).show();
				onResume();
				break;
			case CANCEL_ATTENTION_FAILED:
				Toast.makeText(FriendsInfoActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The IntentFilter built in onCreate limits delivery to "ExitThisActivity", so any matching
	 * broadcast closes this screen.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				finish();
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because initData writes into tv_username.
		initView();
		initData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitThisActivity");
		registerReceiver(broadcastReceiver, intentFilter);
		
	}
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to a caller that started this screen for a result.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; skipping it leaves the receiver registered
		// after the activity is gone.
		unregisterReceiver(broadcastReceiver);
	}
	
	private void initView() {
		setContentView(R.layout.activity_friendsinfo);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.friendinfo_activity_title);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);

		iv_userpic = (ImageView) findViewById(R.id.iv_userpic);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_addfriend = (TextView) findViewById(R.id.tv_addfriend);
		tv_addfriend.setOnClickListener(this);
		tv_attention_btn = (TextView) findViewById(R.id.tv_attention_btn);
		tv_attention_btn.setOnClickListener(this);
		tv_identify = (TextView) findViewById(R.id.tv_identify);
		tv_jingyz = (TextView) findViewById(R.id.tv_jingyz);
		tv_loginNum = (TextView) findViewById(R.id.tv_loginNum);
		tv_postArticleNum = (TextView) findViewById(R.id.tv_postArticleNum);
		tv_weibi = (TextView) findViewById(R.id.tv_weibi);
		tv_keyongweibi = (TextView) findViewById(R.id.tv_keyongweibi);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_email.setOnClickListener(this);

		tv_self_introduec = (TextView) findViewById(R.id.tv_self_introduce_content);

	}

	private void initData() {
		imageLoader = ImageLoader.getInstance();
		lc = new LogicProxy();
		Intent intent = getIntent();
		// The "userName" extra is what ends up in userId.
		userId = intent.getStringExtra("userName");
		// An empty or missing extra keeps the default empty string.
		if(intent.getStringExtra("userIconUrl") != null && !"".equals(intent.getStringExtra("userIconUrl")))
		{
			usericon  = intent.getStringExtra("userIconUrl");
			
		}
		Log.e(tag, "usericon--->"+usericon);
		tipsFactory = TipsFactory.getInstance();
		tv_username.setText(userId);
		setNeedBackGesture(true);

	}

	@Override
	protected void onResume() {
		// Own profile: friend, follow and email buttons are hidden; this runs on every resume, and
		// nothing shows them again.
		if (StaticString.user_name.equals(userId)) {
			tv_addfriend.setVisibility(View.GONE);
			tv_attention_btn.setVisibility(View.GONE);
			tv_email.setVisibility(View.GONE);
		}
		// Dismissed either at the end of loadFriendsData or in the LOAD_FRIENDSINFO_FAIL branch.
		tipsFactory.showLoadingDialog(FriendsInfoActivity.this);

		refreshDatas();
		super.onResume();
	}

	// 加载用户信息
	private void refreshDatas() {
		// A new thread per call keeps the network request off the main thread; each resume starts
		// another one.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<User> friendsBean = new ArrayList<User>();
					JSONObject result = lc.requestUserInfo(0,userId );
					Log.e("UserInfo", result.toString());

					// Only "1" counts as success; any other value, or a missing field (optString
					// gives ""), sends the whole response to the failure branch.
					if (result.optString("result").equals("1")) {
						// "data" holds a JSON array encoded as a string and only its first element
						// is read; an empty array throws JSONException and ends in the catch
						// below.
						JSONObject jsonObject = (JSONObject) new JSONArray(
								result.getString("data")).get(0);
						User friends = new User();
						friends.setHeadImgUrl(jsonObject
								.optString("headimgURL"));
						Log.e(tag,"headimgURL--->"+jsonObject.optString("headimgURL"));
						// The id stored is the displayed name from the intent, not a value from
						// the response.
						friends.setUser_id(userId);
						friends.setNickname(jsonObject.optString("nickname"));
						friends.setShenf(jsonObject.optString("shenf"));
						friends.setJingyz(jsonObject.optInt("jingyz"));
						friends.setJingyjb(jsonObject.optString("jingyjb"));
						friends.setNumlogins(jsonObject.optInt("numlogins"));
						friends.setNumposts(jsonObject.optInt("numposts"));
						friends.setWeib(jsonObject.optString("weib"));
						friends.setKeyongwb(jsonObject.optString("keyongwb"));
						friends.setIsfriend(jsonObject.optString("isfriend"));
						friends.setIsfuns(jsonObject.optString("isfuns"));
						friends.setIsblack(jsonObject.optString("isblack"));
						friends.setNumUserId(jsonObject.optString("numeral_user_id"));
						friends.setShuomd(jsonObject.optString("shuomd"));
						friendsBean.add(friends);

						Message msg = new Message();
						msg.what = LOAD_FRIENDSINFO_SUCCESS;
						msg.obj = friendsBean;
						handler.sendMessage(msg);
					}
					else {
						Message msg = new Message();
						msg.what = LOAD_FRIENDSINFO_FAIL;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(LOAD_FRIENDSINFO_FAIL, new JSONObject()).sendToTarget();
				} catch (WSError e) {
					e.printStackTrace();
					handler.obtainMessage(LOAD_FRIENDSINFO_FAIL, new JSONObject()).sendToTarget();
				}
			}
		}).start();
	}

	private void loadFriendsData(User friendsBean) {
		imageLoader.displayImage(friendsBean.getHeadImgUrl(), iv_userpic, options);
		// On one's own profile the globally held avatar URL is refreshed to match the server.
		if (StaticString.user_name.equals(userId)) {
			StaticString.user_image_url = friendsBean.getHeadImgUrl();
		}
		shuomd=friendsBean.getShuomd();
		tv_nickname.setText("昵称:" + friendsBean.getNickname());
		nickname=friendsBean.getNickname();
		tv_identify.setText(friendsBean.getShenf());
		// For example jingyz 120 and jingyjb "Lv3" display as "120(Lv3)".
		tv_jingyz.setText(friendsBean.getJingyz() + "("
				+ friendsBean.getJingyjb() + ")");
		tv_loginNum.setText("" + friendsBean.getNumlogins());
		tv_postArticleNum.setText("" + friendsBean.getNumposts());
		tv_weibi.setText(friendsBean.getWeib());
		tv_keyongweibi.setText(friendsBean.getKeyongwb());
		tv_self_introduec.setText(friendsBean.getShuomd());

		// Any isfriend other than "0" counts as a friend: a missing field gives "" from optString,
		// which is not "0", so the label becomes the send-message text.
		if (!friendsBean.getIsfriend().equals("0")) {
			tv_addfriend.setText("发消息");
		
		} else {
			tv_addfriend.setText("加为好友");
		
		}
		// The same rule holds for isfuns: any value other than "0" shows the follow label and a
		// red unfollow button.
		if (!friendsBean.getIsfuns().equals("0")) {
			tv_attention.setVisibility(View.VISIBLE);
			tv_attention_btn.setText("取消关注");
			tv_attention_btn.setTextColor(Color.RED);
		} else {
			tv_attention_btn.setText("+关注");
			tv_attention_btn.setTextColor(Color.rgb(0, 93, 164));
			tv_attention.setVisibility(View.GONE);
		}
		numeral_user_id = friendsBean.getNumUserId();
		isblack = friendsBean.getIsblack();
		isfriend = friendsBean.getIsfriend();
		tipsFactory.dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addfriend:
			if (StaticString.isLogin) {
				// The branch is chosen by the label loadFriendsData last set; if the text matches
				// neither, the click does nothing.
				if (tv_addfriend.getText().toString().equals("发消息")) {
					Intent intent = new Intent();
					intent.putExtra("friend", userInfo);
					intent.setClass(FriendsInfoActivity.this,
							ChatActivity.class);
					startActivity(intent);
				}

				else if (tv_addfriend.getText().toString().equals("加为好友")) {
				
					Intent intent = new Intent();
					intent.putExtra("numeral_user_id", numeral_user_id);
					intent.putExtra("userName", userId);
					intent.setClass(FriendsInfoActivity.this,
							AddFriendsApplayActivity.class);
					startActivity(intent);
				}
			}

			else {
				Intent ii = new Intent(this, LoginActivity.class);
				ii.putExtra("postcontent", 12345);
				startActivity(ii);
			}
			break;
		case R.id.tv_attention_btn:
			if (StaticString.isLogin) {
				if (tv_attention_btn.getText().toString().equals("+关注")) {
					attention();
				} else if (tv_attention_btn.getText().toString()
						.equals("取消关注")) {
					cancelAttention();
				}
			} else {
				Intent ii = new Intent(this, LoginActivity.class);
				ii.putExtra("postcontent", 12345);
				startActivity(ii);
			}
			break;
		case R.id.tv_email:
			// Sending mail also needs a non-empty signed-in user name, not only the login flag.
			if (!StaticString.isLogin || StaticString.user_name.length() < 1) {
				Intent ii = new Intent(this, LoginActivity.class);
				ii.putExtra("postcontent", 12345);
				startActivity(ii);
			} else
				sendEmail();
			break;
		}
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {

			case R.id.menu_change_self_information:
				changeSelfInformation();
				break;
			}
			// Returning true consumes every menu click, even ones the switch ignores.
			return true;
		}

	};

	private void changeSelfInformation() {
		if (!StaticString.isLogin) {
			Intent ii = new Intent(this, LoginActivity.class);
			ii.putExtra("postcontent", 12345);
			startActivity(ii);
		} else if (StaticString.user_name.equals("") || userId.equals("")) {
			ToastUtil.showShortToast(FriendsInfoActivity.this, "用户不存在");
		} else if (StaticString.user_name.equals(userId)) {
			Intent iii = new Intent();
			iii.putExtra("nickName", nickname );
			iii.putExtra("userIcon", usericon );
			iii.putExtra("shuomd", shuomd );
			Log.e(tag,"nickname--->"+nickname+" , usericon--->"+usericon);
			iii.setClass(FriendsInfoActivity.this, ZmitUserInfoChange.class);
			startActivity(iii);
		} else {
			Intent i = new Intent();
			i.putExtra("black_user_id", userId);
			i.putExtra("numeral_user_id", numeral_user_id);
			i.putExtra("isblack", isblack);
			i.putExtra("isfriend", isfriend);
			i.setClass(FriendsInfoActivity.this, SettingUserInfoActivity.class);
			startActivity(i);
		}
	}

	protected void sendEmail() {
		Intent intent = new Intent();
		intent.setClass(FriendsInfoActivity.this, ZmitSendEmail.class);
		intent.putExtra("type", "userinfo");
		intent.putExtra("friendID", userId);
		StaticString.myStartActivity(intent, this, false);
	}

	// 加关注
	private void attention() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Uses numeral_user_id from the last load; a WSError is only logged, so no
					// message reaches the Handler and the user sees no reply.
					JSONObject result = lc.requestAddAttention(userId,
							numeral_user_id);
					Log.e("--hehehe--", "result" + "  " + result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(ADD_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(ADD_ATTENTION_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 取消好友关注

	private void cancelAttention() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Mirrors attention(): success posts CANCEL_ATTENTION_SUCCESS, which reloads
					// through onResume, and failure stores exception_desc for the toast.
					JSONObject result = lc.requestCancelAttention(userId,
							numeral_user_id);
					Log.e("--hehehe--", "result" + "  " + result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (StaticString.user_name.equals(userId)) {
			getMenuInflater().inflate(R.menu.menu_friend_info_activity, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_friend_info_activity_other,
					menu);
		}
		return true;
	}
}
