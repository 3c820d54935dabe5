package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.User;

/** Do-not-disturb per chat partner, in the chat_setting table (chat_set 1 = on). */
public class ChatSettingDao {
	/** True when do-not-disturb is on for user; false for null. */
	public static boolean queryUser(User user) {
		return user != null && isOn(user.getUser_id());
	}

	private static boolean isOn(String peerId) {
		Cursor c = ChatDb.get().query("chat_setting", new String[] { "chat_set" }, "account_id = ? and user_id = ?",
				new String[] { ChatDb.account(), peerId }, null, null, null);
		boolean on = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		return on;
	}

	/** Turns do-not-disturb for peerId over. */
	public static void update(String peerId) {
		String account = ChatDb.account();
		ContentValues values = new ContentValues();
		values.put("chat_set", isOn(peerId) ? 0 : 1);
		if (ChatDb.get().update("chat_setting", values, "account_id = ? and user_id = ?",
				new String[] { account, peerId }) == 0) {
			values.put("account_id", account);
			values.put("user_id", peerId);
			ChatDb.get().insert("chat_setting", null, values);
		}
	}
}
