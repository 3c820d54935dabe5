package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's conversation list, in the chat_user table: one row per peer, and pseudo rows for
 * notices ("-1" topic replies, "-2" friend requests, "-3" clubs, "-4" mail).
 */
public class ChatUserListDao {
	/** Puts the last message of peerId in its row, counting it unread when unread is set. */
	public static void update(String peerId, String lastMsg, int lastMsgType, long time, boolean unread) {
		String account = ChatDb.account();
		ContentValues values = new ContentValues();
		values.put("last_msg", lastMsg);
		values.put("last_msg_type", lastMsgType);
		values.put("last_msg_time", String.valueOf(time));
		if (ChatDb.get().update("chat_user", values, "account_id = ? and user_id = ?",
				new String[] { account, peerId }) == 0) {
			values.put("account_id", account);
			values.put("user_id", peerId);
			ChatDb.get().insert("chat_user", null, values);
		}
		if (unread) {
			ChatDb.get().execSQL("update chat_user set unread_count = unread_count + 1 where account_id = ? and user_id = ?",
					new Object[] { account, peerId });
		}
	}

	/** The account's conversations, newest first. */
	public static List<User> query() {
		List<User> users = new ArrayList<User>();
		Cursor c = ChatDb.get().query("chat_user", null, "account_id = ?", new String[] { ChatDb.account() }, null,
				null, "cast(last_msg_time as integer) desc");
		while (c.moveToNext()) {
			User user = new User();
			user.setUser_id(c.getString(c.getColumnIndex("user_id")));
			user.setLastMsg(c.getString(c.getColumnIndex("last_msg")));
			user.setLastMsgType(c.getString(c.getColumnIndex("last_msg_type")));
			user.setLastMsgTime(c.getString(c.getColumnIndex("last_msg_time")));
			user.setUnreadCount(c.getInt(c.getColumnIndex("unread_count")));
			user.setHeadImgUrl(c.getString(c.getColumnIndex("head_img_url")));
			users.add(user);
		}
		c.close();
		return users;
	}

	public static boolean deleteChat(String accountId, String peerId) {
		return ChatDb.get().delete("chat_user", "account_id = ? and user_id = ?", new String[] { accountId, peerId }) > 0;
	}

	/** Marks the conversation with peerId read. */
	public static void updateUnreadCount(String peerId) {
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		ChatDb.get().update("chat_user", values, "account_id = ? and user_id = ?",
				new String[] { ChatDb.account(), peerId });
	}
}
