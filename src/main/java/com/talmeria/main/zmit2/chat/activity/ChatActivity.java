/*
 * Opens with the "friend" User extra and keeps only its user id, which the title, every query and
 * every sent message use. show() rebuilds the list from MsgDao and scrolls to the newest row. It
 * runs on resume, after each send, after a cleared record and whenever MsgManager.REFRESH arrives,
 * since the receiver registered in onCreate lives until onDestroy. Button results come back
 * through onActivityResult as send calls; a recorded video goes through upload first.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.DateUtil;

import java.util.List;

/**
 * A chat with one user ("friend"): the messages exchanged, oldest first, and the box to send a
 * text, a place or a video. A message sent is kept here and handed to MsgService to publish; one
 * that arrives is kept by MsgManager, whose refresh broadcast reloads this list. A video goes to the
 * forum server first, and the message carries its address.
 */
public class ChatActivity extends MBaseActivity implements View.OnClickListener {
	/**
	 * Stored as the Msg type and compared in show and open; any other value is shown as plain text
	 * and opens nothing.
	 */
	static final int TEXT = 1, LOCATION = 2, VIDEO = 3;
	private static final int PICK_LOCATION = 1, RECORD_VIDEO = 2, SETTINGS = 3;
	private String friend;
	private ListView list;
	private EditText input;
	/**
	 * Registered in onCreate, not onResume, so refreshes that arrive while another screen is on
	 * top still reload this list.
	 */
	private final BroadcastReceiver refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatUserListDao.updateUnreadCount(friend);
			show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The extra must be a User; a missing one fails here with a NullPointerException.
		friend = ((User) getIntent().getSerializableExtra("friend")).getUser_id();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(friend);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lv_chat);
		input = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
		findViewById(R.id.btn_chat_setting).setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((Msg) parent.getItemAtPosition(position));
			}
		});
		registerReceiver(refresh, new IntentFilter(MsgManager.REFRESH));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.getApp().setCurrentActivity(this);
		ChatUserListDao.updateUnreadCount(friend);
		show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refresh);
		super.onDestroy();
	}

	private void show() {
		List<Msg> msgs = MsgDao.query(friend);
		list.setAdapter(new RowAdapter<Msg>(this, msgs) {
			@Override
			protected void bind(View row, Msg msg, int position) {
				// isOwner 1 marks messages created by send(), which are labelled with the "me"
				// string; other messages show the sender id, then the chat time.
				text(row, R.id.item_title, (msg.getIsOwner() == 1 ? getString(R.string.me) : msg.getFrom()) + "  "
						+ DateUtil.ToChatTime(msg.getPostTime()));
				// A video row shows its length through the chat package's DateUtil, named in full
				// because the imported DateUtil is a different class.
				text(row, R.id.item_detail, msg.getMsgType() == VIDEO
						? getString(R.string.video_message, com.talmeria.main.zmit2.chat.common.DateUtil.formatVideoLength(msg.getMediaLength()))
						: msg.getContent());
			}
		});
		// Jumps to the last row, the newest message, since rows come oldest first.
		list.setSelection(msgs.size() - 1);
	}

	/** Shows the place or plays the video of msg. */
	private void open(Msg msg) {
		if (msg.getMsgType() == LOCATION) {
			// url holds "latitude,longitude" as onActivityResult builds it: "31.2,121.5" gives
			// 31.2 and 121.5.
			String[] at = msg.getUrl().split(",");
			startActivity(new Intent(this, AMapActivity.class).putExtra("type", "scan")
					.putExtra("latitude", Double.parseDouble(at[0])).putExtra("longitude", Double.parseDouble(at[1]))
					.putExtra("location", msg.getContent()));
		} else if (msg.getMsgType() == VIDEO) {
			// A url without an http prefix is passed as a local file path.
			startActivity(new Intent(this, BBVideoPlayer.class).putExtra("filepath", msg.getUrl())
					.putExtra("islocal", !msg.getUrl().startsWith("http")));
		}
	}

	/** Hands map the phone's last known place as AMapActivity reads it: latitude, longitude and its text. */
	private Intent here(Intent map) {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Enabled providers are tried in the order returned, and the first with a last known
			// place wins. The place text is the coordinates themselves, such as "31.2,121.5".
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					return map.putExtra("latitude", last.getLatitude()).putExtra("longitude", last.getLongitude())
							.putExtra("location", last.getLatitude() + "," + last.getLongitude());
				}
			}
		} catch (SecurityException e) {
			// Without the location permission the map has no place to show.
		}
		// With no permission or no known place, the intent goes out without these extras.
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Trimmed, so a message of only spaces is ignored and the box is left as it is.
			String text = input.getText().toString().trim();
			if (text.length() > 0) {
				send(TEXT, text, null, 0);
				input.setText("");
			}
			break;
		case R.id.btn_location:
			startActivityForResult(here(new Intent(this, AMapActivity.class)), PICK_LOCATION);
			break;
		case R.id.btn_video:
			startActivityForResult(new Intent(this, VideoCaptureActivity.class).putExtra("ischat", true), RECORD_VIDEO);
			break;
		case R.id.btn_chat_setting:
			startActivityForResult(new Intent(this, ChatSettingActivity.class).putExtra("reportedId", friend), SETTINGS);
			break;
		default:
			break;
		}
	}

	/** Keeps the message, puts it at the top of the conversation list and has MsgService publish it. */
	void send(int type, String content, String url, int mediaLength) {
		Msg msg = new Msg();
		msg.setMsgType(type);
		// The sender is the signed-in chat user, so getChatUser must be set before any send.
		msg.setFrom(AppApplication.getApp().getChatUser().getUser_id());
		msg.setTo(friend);
		msg.setContent(content);
		msg.setUrl(url);
		msg.setMediaLength(mediaLength);
		msg.setPostTime(System.currentTimeMillis());
		msg.setIsOwner(1);
		// The message is stored before show(), so the new row appears at once, whatever MsgService
		// later does with it.
		MsgDao.insert(msg);
		ChatUserListDao.update(friend, content, type, msg.getPostTime(), false);
		startService(new Intent(this, MsgService.class).putExtra("workAction", MsgService.CHAT_SEND_MESSAGE)
				.putExtra("msg", msg));
		show();
	}

	/** Puts the video on the forum server, then sends its address. */
	private void upload(final String path, final int seconds) {
		// The upload is a network call, so it runs off the main thread. send touches the views, so
		// the result comes back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					// A reply without "url", or a WSError, leaves url null, which shows the
					// network_bad toast instead of sending.
					url = new LogicProxy().sendChatFile(path).optString("url", null);
				} catch (WSError e) {
					e.printStackTrace();
				}
				final String sent = url;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sent == null) {
							Toast.makeText(ChatActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
						} else {
							// The message text is the video string, the url is the server address,
							// and seconds becomes the media length shown in the row.
							send(VIDEO, getString(R.string.video), sent, seconds);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the RESULT_OK test because clearing the record comes back with its own
		// result code.
		if (requestCode == SETTINGS && resultCode == ChatSettingActivity.CLEAR_CHAT_RECORD) {
			show();
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		} else if (requestCode == PICK_LOCATION) {
			// The coordinates are joined as "latitude,longitude", which open() splits on the
			// comma. Absent values become 0.0, giving "0.0,0.0".
			send(LOCATION, data.getStringExtra("address"),
					data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0), 0);
		} else if (requestCode == RECORD_VIDEO) {
			// The path is the video directory, then videoName, then ".mp4": a name "clip" gives
			// the directory followed by "clip.mp4".
			upload(SystemUtil.getVideoDir() + data.getStringExtra("videoName") + ".mp4", data.getIntExtra("videoLength", 0));
		}
	}
}
