/*
 * Shows the user's mailbox overview: four rows (inbox, sent, trash, custom folders) with a count
 * beside each, plus a toolbar action to write a new mail. onCreate binds the views, registers a
 * broadcast receiver, and builds the handler and dialogs; each onResume, pull-to-refresh, or
 * matching broadcast then runs getData on a worker thread. getData requests code "0901" through
 * LogicProxy, fills arrNum, and posts a Handler message; the main thread then redraws the counts
 * with initData, shows an error dialog, or opens the login screen. Tapping a row opens EmailList
 * or EmailBox, passing the matching entries of emailTitle and emailType.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.jiaye.EmailBox;
import com.talmeria.jiaye.EmailList;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.RefreshableView;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邮箱
 */
public class ZmitMyEmail extends MBaseActivity implements RefreshableView.RefreshListener {
	private static final String TAG="ZmitMyEmail";
	//我的邮箱Activity
	
	private UserAdapter myAdapter;
	
	private ImageView titleRight;
	
	/**
	 * Set when a reload was started by a pull or a broadcast, so the handler knows to call
	 * finishRefresh and clear the flag once the result arrives.
	 */
	private boolean isDownrefresh = false;
	private int item;
	private String searchInfo;
	//刷新组件
	private RefreshableView mRefreshableView;
	private Handler mHandler;
	private String failedesc;//回调提醒消息
	private ArrayList<MyFriend> myFriendL;
	private ArrayList<MyFriend> myFriendLSearch;//存放搜索到的好友
	private ArrayList<HashMap<String, String>> myFriendList;

	
	private TextView reciveTV;
	private TextView postTV;
	private TextView deleteTV;
	private TextView boxTV;
	
	private TextView reciveNumTV;
	private TextView postNumTV;
	private TextView deleteNumTV;
	private TextView boxNumTV;
	
	private RelativeLayout emailRecive;
	private RelativeLayout emailPost;
	private RelativeLayout emailDelete;
	private RelativeLayout emailBox;
	
	private AlertDialog.Builder showDialog;
	private String userId;//用户ID
	private SharedPreferences SP;//保存索引文件的登录数据
	private LoadingData progressDialog;//加载页
	/**
	 * Number of entries in the last "data" array; entries past the first four are counted as
	 * custom folders.
	 */
	private int arrayLength;
	//邮件的类型
	public static final String[] emailTitle={"新邮件","收件箱","发件箱","垃圾箱","邮件夹"};
	/**
	 * Indexes match emailTitle, so the same index gives a list both its title and its type; index
	 * 0 ("new") is never opened from this screen.
	 */
	public static final String[] emailType={"new","receive","send","deleted","custom"};
	/**
	 * Counts by position, as strings: index 1 to 3 for inbox, sent and trash, index 4 for the
	 * number of custom folders. Entries stay null until the first response; the size of 10 caps
	 * how many entries getData reads.
	 */
	String arrNum[] = new String[10];
	private LogicProxy lc = new LogicProxy();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_my_email_box);
		setNeedBackGesture(true);
		getView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
	    registerReceiver(reciver, intentFilter);
		// The handler and dialog are built here because onResume, which runs after onCreate, calls
		// getData, which posts to mHandler, and the handler uses showDialog.
		creatHandler();
		creatDialog();
	}

	private final MyBroadcastReciver reciver = new MyBroadcastReciver();

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
		// getData loads in the background while initData draws the current arrNum right away; this
		// also closes the loading dialog at once, before the response arrives.
		getData();
		initData();
	}

	/**
	 * 后台获取最新数据
	 */
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> aaa=new ArrayList<HashMap<String, String>>();
				try {
					JSONObject result = lc.requestJiayeComm( "0901",
							0,
							10, 1);
					// A result of "100" means the session is gone, so message 7 routes to the
					// login screen instead of parsing data.
					if("100".equals(result.optString("result"))){
						failedesc = "未登录或长时间未操作，请重新登陆";
						mHandler.sendEmptyMessage(7);
					}else{
						String dataStr = result.getString("data");
						System.out.println(dataStr);
						// A literal "null" data string is treated as an empty array, so the loop
						// is skipped and no count changes.
						if("null".equals(dataStr)){
							dataStr = "[]";
						}
						JSONArray jsonArray = new JSONArray(dataStr);
						arrayLength = jsonArray.length();
						for (int i = 0; i < jsonArray.length() && i < arrNum.length; i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							String emailnum;
							// Slot 4 holds the folder count rather than a mailnum; for example, 6
							// entries give arrayLength-4 = "2".
							if(i==4){
								emailnum = ""+(arrayLength-4);
							}else{
								emailnum = jsonObject.optString("mailnum");
							}
							arrNum[i] = emailnum;
						}
						//邮件夹为空时标记
						if(jsonArray.length()==4){
							arrNum[4]="";
						}
						if(arrNum==null){
							failedesc=getResources().getString(R.string.no_data);
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
		
	}
	//初始化加载动画
	private void creatDialog(){
		showDialog=new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		showDialog.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
						}});
		showDialog.create();
		
		progressDialog=new LoadingData(this);
		// Stays visible until initData calls StaticString.closeLoading.
		progressDialog.show();
	}
	//初始化消息处理
	private void creatHandler(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					// Success: end any refresh animation, then redraw the counts from arrNum.
					if(isDownrefresh==true){
						mRefreshableView.finishRefresh();
						isDownrefresh=false;
					}
					initData();
				}
					break;
				// Failure: end any refresh animation and show failedesc; the dialog's OK button
				// closes this activity.
				case 1:{
					if(isDownrefresh==true){
						mRefreshableView.finishRefresh();
						isDownrefresh=false;
					}
					Log.e("", "tupian chushihua  notify");
					showDialog.setMessage(failedesc);
					showDialog.show();
				}
					break;
				case 2:
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				// Sent when the server returns result "100".
				case 7:
					go();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * The "fanhui" value 109 is the same one MyBroadcastReciver checks for before it acts on a
	 * broadcast.
	 */
	protected void go() {
		Intent i=new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 109);
		StaticString.myStartActivity(i, this, false);	
	}

	/**
	 * 初始化邮件信息
	 */
	protected void initData() {
		// Also runs from onResume before any data is loaded, which is what closes the loading
		// dialog early.
		StaticString.closeLoading(progressDialog);
		reciveTV.setText(emailTitle[1]);
		postTV.setText(emailTitle[2]);
		deleteTV.setText(emailTitle[3]);
		boxTV.setText(emailTitle[4]);
		// A count of "0" is shown as blank text; any other value, including null before loading,
		// goes to setText unchanged.
		if("0".equals(arrNum[1])){
			reciveNumTV.setText("");
		}else{
			reciveNumTV.setText(arrNum[1]);
		}
		if("0".equals(arrNum[2])){
			postNumTV.setText("");
		}else{
			postNumTV.setText(arrNum[2]);
		}
		if("0".equals(arrNum[3])){
			deleteNumTV.setText("");
		}else{
			deleteNumTV.setText(arrNum[3]);
		}
		// Slot 4 is not checked for "0"; getData already writes "" when there are no custom
		// folders.
		boxNumTV.setText(arrNum[4]);
	}
	
	private void getView() {
		//初始化Toobar
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.zmit_home_my_email);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);

		//初始化刷新监听
		mRefreshableView=(RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		
		emailRecive = (RelativeLayout) findViewById(R.id.mit_my_email_recive);
		emailPost= (RelativeLayout) findViewById(R.id.mit_my_email_post);
		emailDelete= (RelativeLayout) findViewById(R.id.mit_my_email_delete);
		emailBox= (RelativeLayout) findViewById(R.id.mit_my_email_box);
		
		reciveTV=(TextView) findViewById(R.id.mit_id_email_recive1_left);
		postTV=(TextView) findViewById(R.id.mit_id_email_recive2_left);
		deleteTV=(TextView) findViewById(R.id.mit_id_email_recive3_left);
		boxTV=(TextView) findViewById(R.id.mit_id_email_recive4_left);
		
		reciveNumTV= (TextView) findViewById(R.id.mit_id_email_recive1_right);
		postNumTV=(TextView) findViewById(R.id.mit_id_email_recive2_right);
		deleteNumTV=(TextView) findViewById(R.id.mit_id_email_recive3_right);
		boxNumTV=(TextView) findViewById(R.id.mit_id_email_recive4_right);
		
		setListener();
		//初始化用户信息
		SP=getSharedPreferences("login", MODE_PRIVATE);
		userId=SP.getString("username", null);
	}
	private Toolbar.OnMenuItemClickListener onMenuItemClick =new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_email_write:
				sendEmail();
				break;

			default:
				break;
			}
			// Returning true consumes every menu click, including ones that match no case.
			return true;
		}
	};
	protected void sendEmail() {
		Intent i=new Intent();
		i.setClass(this, ZmitSendEmail.class);
		i.putExtra("sendemail", "sendEmail");
		StaticString.myStartActivity(i, this, false);
		Log.e(TAG, "跳转到收件箱");
	}

	private void setListener() {
		//收件箱按钮的监听
		emailRecive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Indexes 1 to 3 pick the inbox, sent and trash entries in emailTitle and
				// emailType.
				toEmail(1);
			}
		});
		emailRecive.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unhandled, so the click listener still fires.
				return false;
			}
		});
		
		emailPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toEmail(2);
			}
		});
		// Passing false lets the parent view keep intercepting touches that begin on these rows.
		emailPost.getParent().requestDisallowInterceptTouchEvent(false);
		emailDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toEmail(3);
			}
		});
		emailDelete.getParent().requestDisallowInterceptTouchEvent(false);
		emailBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toEmailManager();
			}
		});
		emailBox.getParent().requestDisallowInterceptTouchEvent(false);
	}
	/**
	 * 进入email management管理邮箱夹activity
	 */
	protected void toEmailManager() {
		Intent intent=new Intent(this, EmailBox.class);
		intent.putExtra("title", emailTitle[4]);
		intent.putExtra("type", emailType[4]);
		StaticString.myStartActivity(intent, this, false);
	}
	// Email
	protected void toEmail(int i) {
		Intent intent=new Intent(this, EmailList.class);
		// i must be within 0 to 4, the bounds of both arrays.
		intent.putExtra("title", emailTitle[i]);
		intent.putExtra("type", emailType[i]);
		StaticString.myStartActivity(intent, this, false);
	}

	protected void toUserInfo() {
	}

	protected void toSearch() {
	}
	/**
	 * 关闭当前页面
	 */
	protected void goBack() {
	finish();
	}
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);

	}
	//刷新函数
	@Override
	public void onRefresh(RefreshableView view) {
		// Pull-to-refresh reloads through the same getData path; the handler ends the animation
		// when the response or the error comes back.
		isDownrefresh=true;
		getData();
	}
	private class MyBroadcastReciver extends  BroadcastReceiver {
	@Override
	public void onReceive(Context context,Intent intent) {
		if (intent.getAction().equals("cn.abel.action.broadcast")){
		
		int fanhui = intent.getIntExtra("fanhui", 0);
		int aaa = intent.getIntExtra("aaaa", 0);
		
		// Only acts on fanhui 109: an "aaaa" extra of 0, or a missing one, closes this screen, and
		// any other value reloads the counts as a refresh.
		if(fanhui == 109){
			if(aaa == 0){
				Log.e("", "resultcode fanhui"+fanhui);

				finish();
			}else{
				isDownrefresh=true;
				getData();
			}
		}
		
		
		Log.e("","resultcode "+fanhui);
	}


	}
	}
	/**
	 * Inflates the menu that holds the write-mail item, which onMenuItemClick handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_zmit_my_email_activity, menu);
		return true;
	}
}
