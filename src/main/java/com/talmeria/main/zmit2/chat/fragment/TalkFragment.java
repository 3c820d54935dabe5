/*
 * Lists chat conversations and notice rows from ChatUserListDao and decides what a tap does from
 * each row's last message type. onResume rebuilds the list and adapter, and shows mqttTextView
 * when a user name is set but MQTT is not connected; tapping that text restarts the MQTT service.
 * A receiver registered in onCreateView and removed in onDestroyView reloads the list on the
 * "com.talmeria.forum.refresh" action. A long press asks for confirmation, then deletes the
 * conversation row and its messages.
 */
package com.talmeria.main.zmit2.chat.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.NewMessage;
import com.talmeria.main.zmit2.chat.activity.New_friendActivity;
import com.talmeria.main.zmit2.chat.activity.TopicReply;
import com.talmeria.main.zmit2.chat.adapter.TalkAdapter;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.model.StaticString;

import java.util.List;

public class TalkFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView talk_lv;
	private TalkAdapter adapter;
	private List<User> userList;
	private boolean flag = false;
	private TextView tv_notLogin;
	private TextView mqttTextView;
	private static boolean mqtt_flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded here as well, so userList is already set before the first onResume.
		userList = ChatUserListDao.query();
		View v = inflater.inflate(R.layout.talkfragment, null);
		talk_lv = (ListView) v.findViewById(R.id.talk_lv);
		mqttTextView = (TextView) v.findViewById(R.id.mqttlost);
		talk_lv.setOnItemClickListener(this);
		talk_lv.setOnItemLongClickListener(this);
		mqttTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppApplication.getApp().isMqttConnect()
						&& StaticString.user_name != null) {
					SystemUtil.startMqttService(AppApplication.getApp());
					mqttTextView.setVisibility(View.GONE);

				}
			}
		});
		IntentFilter intentFilter = new IntentFilter("com.talmeria.forum.refresh");
		receiver = new MyReceiver();
		// Registered once for each view creation and paired with the unregister in onDestroyView,
		// so one view lifetime holds one registration.
		getActivity().registerReceiver(receiver, intentFilter);
		return v;
	}

	private Handler handler = new Handler() {

	};

	// 更新界面的广播
	private MyReceiver receiver;

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.talmeria.forum.refresh")) {
				Log.e("msg", "收到广播刷新界面");
				if (!TextUtils.isEmpty(StaticString.user_name)) {
					if (AppApplication.getApp().isMqttConnect()) {
						mqttTextView.setVisibility(View.GONE);
					} else {
						mqttTextView.setVisibility(View.VISIBLE);
					}
				}
				// Relies on onResume having created adapter; it is attached again and then given
				// the freshly queried rows.
				talk_lv.setAdapter(adapter);
				userList = ChatUserListDao.query();
				adapter.setUserList(userList);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("删除对话");
		// Item id 1 is labelled delete and id 2 cancel; order follows the ids.
		menu.add(0, 1, 1, "删除");// groupId, itemId, order, title
		menu.add(0, 2, 2, "取消");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			final int position, long id) {

		if (mqtt_flag) {
			Toast.makeText(getActivity(), "删除提示失败，请连接上聊天服务器后重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			Log.e("msg", position + "");
			Log.e("msg", "msgType" + userList.get(position).getLastMsgType());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("删除");
			// The last message type sets the prompt: "30" new friend notice, "33" club notice,
			// "32" topic reply notice, "31" mail notice, and any other value a person's chat
			// history.
			if ("30".equals(userList.get(position).getLastMsgType())) {
				builder.setMessage("确认删除此新朋友提醒?");
			} else if ("33".equals(userList.get(position).getLastMsgType())) {
				builder.setMessage("确认删除此俱乐部消息提醒?");
			} else if ("32".equals(userList.get(position).getLastMsgType())) {
				builder.setMessage("确认删除此主题回复消息提醒?");
			} else if ("31".equals(userList.get(position).getLastMsgType())) {
				builder.setMessage("确认删除此邮件消息提醒?");
			} else {
				builder.setMessage("确认删除此人的聊天记录?");
			}
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("msg",
									"被删除USERID"
											+ userList
													.get(position)
													.getUser_id());

							// The conversation row is removed, keyed by the current chat user's id
							// and the row's user id, then all messages with that user; the list is
							// queried again only after both deletes so the removed row is gone.
							ChatUserListDao.deleteChat(AppApplication.getApp()
									.getChatUser().getUser_id(), userList.get(
									position).getUser_id());
							MsgDao.deleteAllChat(userList.get(position)
									.getUser_id());
							userList = ChatUserListDao.query();
							adapter.setUserList(userList);
							adapter.notifyDataSetChanged();
						}
					});

			builder.setNegativeButton("取消", null);
			builder.setCancelable(false);
			builder.show();
		}
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onResume() {
		Log.e("msg", "onResume ---->");
		Log.e("msg", "staticString.username ----->" + StaticString.user_name);
		Log.e("msg", "mqtt_flag-->" + mqtt_flag);
		if (!TextUtils.isEmpty(StaticString.user_name)) {
			if (AppApplication.getApp().isMqttConnect()) {
				mqttTextView.setVisibility(View.GONE);
			} else {
				mqttTextView.setVisibility(View.VISIBLE);
			}
		} else {
			mqttTextView.setVisibility(View.GONE);
		}
		userList = ChatUserListDao.query();
		// A new adapter on each resume means the list always shows the current query result.
		adapter = new TalkAdapter(getActivity());
		adapter.setUserList(userList);
		talk_lv.setAdapter(adapter);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("msg", "消息列表点击事件触发");
		// When mqtt_flag is set, the tapped row is shifted down by one before indexing userList;
		// for example row 3 reads entry 2.
		if (mqtt_flag) {
			position--;
		}
		if ("30".equals(userList.get(position).getLastMsgType())) {
			Intent intent2 = new Intent(getActivity(), New_friendActivity.class);
			// The unread count is cleared on the "-2" notice row before New_friendActivity opens.
			ChatUserListDao.updateUnreadCount("-2");//消除未读标志
			// This logs the count held by the userList entry loaded earlier, so it shows the value
			// from before the update.
			Log.e("msg", "点击后未读消息数目"
					+ userList.get(position).getUnreadCount());
			startActivity(intent2);
		} else if ("33".equals(userList.get(position).getLastMsgType())) {
		} else if ("32".equals(userList.get(position).getLastMsgType())) {
			// Topic reply notices clear the unread count of row "-1", and mail notices below clear
			// row "-4".
			ChatUserListDao.updateUnreadCount("-1");
			Intent intent2 = new Intent(getActivity(), TopicReply.class);
			startActivity(intent2);
		} else if ("31".equals(userList.get(position).getLastMsgType())) {
			ChatUserListDao.updateUnreadCount("-4");
			Intent intent2 = new Intent(getActivity(), NewMessage.class);
			startActivity(intent2);
		} else {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			// The row's User object itself is passed as the "friend" extra, so User must be
			// Serializable or Parcelable for this putExtra call to compile.
			intent.putExtra("friend", userList.get(position));
			startActivity(intent);
		}
	}
}
