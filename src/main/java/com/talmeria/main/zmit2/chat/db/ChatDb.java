package com.talmeria.main.zmit2.chat.db;

import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.AppApplication;
import com.talmeria.util.SqliteHelper;

/** The chat database ("jiaoyou") and the account its rows belong to. */
class ChatDb {
	private static SqliteHelper helper;

	static synchronized SQLiteDatabase get() {
		if (helper == null) {
			helper = new SqliteHelper();
		}
		return helper.getWritableDatabase();
	}

	/** The logged-in user, whose rows are read and written. */
	static String account() {
		return AppApplication.getApp().getChatUser().getUser_id();
	}
}
