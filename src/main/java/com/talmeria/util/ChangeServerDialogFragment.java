/*
 * Dialog that lets the user switch which backend the app talks to at runtime. Each option writes
 * new values into shared static fields of StaticString and then closes the dialog. Nothing is
 * saved here, so the choice lasts only as long as those static fields keep it. onCreate records
 * the screen width, and onResume later uses it to size the window.
 */
package com.talmeria.util;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.model.StaticString;

public class ChangeServerDialogFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Screen width in pixels, stored in onCreate and read in onResume to size the window.
	 */
	private int mScreenWidth;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The dialog has no title bar, so its height is only the inflated rows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view is inflated with no parent, so the root's layout size is not used; the window
		// size comes from onResume instead.
		View view = inflater.inflate(R.layout.dialog_change_server, null);
		// Every row uses this fragment as its listener, so all clicks go to onClick and are told
		// apart by view id.
		TextView tiansi207 = (TextView) view.findViewById(R.id.tv_207);
		tiansi207.setOnClickListener(this);
		TextView aliyun = (TextView) view.findViewById(R.id.tv_223);
		aliyun.setOnClickListener(this);
		TextView hailong231 = (TextView) view.findViewById(R.id.tv_231);
		hailong231.setOnClickListener(this);
		TextView dingpeng233 = (TextView) view.findViewById(R.id.tv_233);
		dingpeng233.setOnClickListener(this);
		TextView liyang229 = (TextView) view.findViewById(R.id.tv_229);
		liyang229.setOnClickListener(this);
		TextView inland = (TextView) view.findViewById(R.id.tv_inland);
		inland.setOnClickListener(this);
		TextView foreign = (TextView) view.findViewById(R.id.tv_foreign);
		foreign.setOnClickListener(this);

		// These three rows change only the chat domain and leave the HTTP hosts as they are.
		TextView changeChatServer = (TextView) view.findViewById(R.id.tv_chat_server);
		changeChatServer.setOnClickListener(this);
		TextView changeChatServerAli = (TextView) view.findViewById(R.id.tv_chat_server_ali);
		changeChatServerAli.setOnClickListener(this);
		TextView changeChatServer207 = (TextView) view.findViewById(R.id.tv_chat_server_207);
		changeChatServer207.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		// Back or an outside tap closes the dialog and leaves every server field unchanged.
		setCancelable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The window size is set here, after onCreate has stored mScreenWidth. For example, a
		// screen 1080 pixels wide gives a dialog 864 pixels wide, centered, with its height
		// fitting its content.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = getDialog().getWindow()
				.getAttributes();
		// This reads the same window attributes again. Only the width and height set on them are
		// used, and they go to setLayout.
		params = getDialog().getWindow().getAttributes();
		params.width = mScreenWidth * 4 / 5;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setLayout(params.width, params.height);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		// Each HTTP case sets BASE_URL first and then builds BBS_HOST and DIANPING_HOST from it.
		// If that order were reversed, the two hosts would still point at the previous base.
		switch (v.getId()) {
		case R.id.tv_207:
			Log.e("dialog", "切换服务器");
			StaticString.BASE_URL = "http://192.168.1.207";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_223:
			Log.e("dialog", "切换服务器");
			StaticString.BASE_URL = "http://203.0.113.10";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_231:
			StaticString.BASE_URL = "http://192.168.1.231";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_233:
			StaticString.BASE_URL = "http://192.168.1.233";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_229:
			StaticString.BASE_URL = "http://192.168.1.229";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_inland:
			StaticString.BASE_URL = "http://www.forum-cn.example";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		case R.id.tv_foreign:
			StaticString.BASE_URL = "http://www.forum.example";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			this.dismiss();
			break;
		// The chat cases touch only CHAT_DOMAIN, so BASE_URL and the hosts built from it keep
		// their values.
		case R.id.tv_chat_server:
			StaticString.CHAT_DOMAIN = "203.0.113.20";
			this.dismiss();
			break;
		case R.id.tv_chat_server_ali:
			StaticString.CHAT_DOMAIN = "203.0.113.10";
			this.dismiss();
			break;
		case R.id.tv_chat_server_207:
			StaticString.CHAT_DOMAIN = "192.168.1.207";
			this.dismiss();
			break;
		// An unrecognised id does nothing, and the dialog stays open.
		default:
			break;
		}
	}
}
