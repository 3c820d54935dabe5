package com.talmeria.main.zmit2.chat.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.NewMessage;
import com.talmeria.main.zmit2.chat.activity.New_friendActivity;
import com.talmeria.main.zmit2.chat.activity.TopicReply;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;

/**
 * Alerts outside the app. MsgReceiver hands on a message that came while no screen was shown as
 * ACTION with extra "msg": this posts a notification that opens its screen. The screens of friend
 * notices, mail and topic replies send ACTION with "cancel" (cancel1, cancel2, cancel3) when they
 * open, which clears theirs.
 */
public class NoticeReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.talmeria.forum.MSG_NOTICE";
	private static final String CHANNEL = "chat";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Msg msg = (Msg) intent.getSerializableExtra("msg");
		if (msg == null) {
			manager.cancel(Integer.parseInt(intent.getStringExtra("cancel").substring("cancel".length())));
			return;
		}
		// One notification each: 0 a chat, 1 friend notices, 2 mail, 3 topic replies.
		Intent open;
		int id;
		if (msg.getMsgType() == 30) {
			id = 1;
			open = new Intent(context, New_friendActivity.class);
		} else if (msg.getMsgType() == 31) {
			id = 2;
			open = new Intent(context, NewMessage.class);
		} else if (msg.getMsgType() == 32) {
			id = 3;
			open = new Intent(context, TopicReply.class);
		} else {
			id = 0;
			User friend = new User();
			friend.setUser_id(msg.getFrom());
			open = new Intent(context, ChatActivity.class).putExtra("friend", friend);
		}
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(id, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(msg.getFrom()).setContentText(msg.getContent()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						PendingIntent.FLAG_UPDATE_CURRENT))
				.build());
	}
}
