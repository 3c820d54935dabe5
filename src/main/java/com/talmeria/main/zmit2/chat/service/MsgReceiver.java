/*
 * Shows incoming chat messages and decides whether they should also alert the user. The list
 * arrives as a serializable extra under "msg", put there by the MQTT service's messageArrived.
 * Every message is handed to MsgManager for display. While that happens, a flag records whether
 * any message came from a sender that ChatSettingDao rejects. If such a message arrived and the
 * app is in use, a sound or vibration plays. If the app is not in use, the first message is
 * broadcast as a notice.
 */
package com.talmeria.main.zmit2.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.model.StaticString;

import java.io.IOException;
import java.util.List;

public class MsgReceiver extends BroadcastReceiver {
	/**
	 * Replaced on every onReceive; startAlarm and the ringtone lookup read it, so neither may run
	 * before onReceive.
	 */
	Context mContext;
	/**
	 * Holds only the most recent player; the completion listener releases each one when its
	 * playback ends.
	 */
	MediaPlayer mMediaPlayer;

	public void onReceive(Context context, Intent intent) {
		mContext = context;
		boolean notify = false;
		boolean can_chat = false;
		@SuppressWarnings("unchecked")
		List<Msg> listMsg = (List<Msg>) intent.getSerializableExtra("msg");
		for (int i = 0; i < listMsg.size(); i++) {
			Msg msg = listMsg.get(i);
			// Once notify turns true it stays true, so later messages skip the check but are still
			// displayed below.
			if (!notify) {
				// 黑名单模拟不推送。 把黑名单屏蔽掉，添加好友的，加减好友的，管理员发信的除外。true是可以，即不在黑名单中的。
				if (msg.getMsgType() != 30
						&& msg.getMsgType() != 31
						&& msg.getMsgType() != 32
						&& msg.getMsgType() != 33) {
					// For types 30 to 33 this is skipped, so can_chat keeps the previous message's
					// value, or false for the first message.
					can_chat = ChatSettingDao.queryUser(UserDao.getUser(msg.getFrom()));
					UserDao.getUser(msg.getFrom());
				}
				// For example, a lone type 31 message leaves can_chat false and is not a type 30
				// friend change, so notify becomes true.
				if ((msg.getMsgType() == 30 && msg.getM_ex().equals("friend_re_add"))
						|| (msg.getMsgType() == 30 && msg.getM_ex().equals("friend_del"))
						|| can_chat == true) {
					Log.e("msg", "z执行了01");
					notify = false;
				} else {
					Log.e("msg", "z执行了02");
					notify = true;
				}
			}
			// Display does not depend on notify; every message in the list reaches MsgManager.
			MsgManager.getInstance().displayMsg(listMsg.get(i));
		}
		Log.e("msg", "notify----->" + notify);
		Log.e("msg", "inApp---->" + AppApplication.getApp().isInApplication());
		if (notify && AppApplication.getApp().isInApplication()) {
			// Before Lollipop, the notification carries only defaults and a fixed id of 1, so each
			// alert replaces the last one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				NotificationManager notificationManager = (NotificationManager) AppApplication.getApp()
						.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				boolean sound = StaticString.chat_sound;
				boolean vibrate = StaticString.chat_vibrate;
				if (sound) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (vibrate) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notificationManager.notify(1, notification);
			} else {
				// From Lollipop on, the alert follows the ringer mode: silent plays nothing,
				// vibrate only vibrates, and normal vibrates and plays the notification sound.
				AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
				switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:// 静默
					break;
				case AudioManager.RINGER_MODE_NORMAL:// 正常
					startVibrator(context);
					startAlarm();
					break;
				case AudioManager.RINGER_MODE_VIBRATE:// 震动
					startVibrator(context);
					break;
				}
			}

		} else {
			// This branch runs both when notify is false and when the app is not in use; only the
			// second case broadcasts, and only the first message is sent.
			if (!AppApplication.getApp().isInApplication()) {
				Log.e("msg", "不在应用内，开启推送。");
				Intent intentNotice2 = new Intent("com.talmeria.forum.MSG_NOTICE");
				intentNotice2.putExtra("msg", listMsg.get(0));
				AppApplication.getApp().sendBroadcast(intentNotice2);
			}
		}
	}

	private void startVibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 数组为等待，震动时间的设置，第二个参数表示重复次数 -1 不重复
		vibrator.vibrate(new long[] { 300, 500 }, -1);
	}

	private void startAlarm() {
		mMediaPlayer = MediaPlayer.create(mContext, getSystemDefultRingtoneUri());
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
	}

	private Uri getSystemDefultRingtoneUri() {
		// This returns the user's notification sound, not the phone ringtone.
		return RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
	}
}
