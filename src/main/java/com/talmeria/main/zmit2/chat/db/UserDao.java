/*
 * Keeps the account's contact list in the user table. insert copies a User field by field and tags
 * the row with StaticString.user_name in my_id. getUser and getAllList filter on that same my_id
 * and map rows back through list, and deleteMUser clears every contact of one account.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

/** The user's contacts, in the user table: user_name holds a contact's id, my_id the account. */
public class UserDao {
	public static void deleteMUser(String me) {
		// Removes every contact row whose my_id is me; other accounts' rows stay.
		ChatDb.get().delete("user", "my_id = ?", new String[] { me });
	}

	public static void insert(User user) {
		ContentValues values = new ContentValues();
		// The contact's id goes into user_name, not user_id; list reads it back from there.
		values.put("user_name", user.getUser_id());
		values.put("is_friend", user.getIsfriend());
		values.put("is_approve", user.getIsApprove());
		values.put("is_show", user.getIsShow());
		values.put("user_is_each", user.getIs_each());
		values.put("app_reason", user.getAppReason());
		values.put("add_date", user.getAddDate());
		values.put("headimgURL", user.getHeadImgUrl());
		values.put("num_user_id", user.getNumUserId());
		values.put("user_status", user.getUserStatus());
		values.put("expr", user.getExpr());
		values.put("headimgFlag", user.getHeadImgFlag());
		values.put("type", user.getType());
		// The owner comes from StaticString.user_name, the same value the reads filter on.
		values.put("my_id", StaticString.user_name);
		ChatDb.get().insert("user", null, values);
	}

	/** The contact userId of the account, or null. */
	public static User getUser(String userId) {
		List<User> found = list("my_id = ? and user_name = ?", new String[] { StaticString.user_name, userId });
		// With duplicate rows, the first in user_id order wins.
		return found.isEmpty() ? null : found.get(0);
	}

	public static List<User> getAllList() {
		return list("my_id = ?", new String[] { StaticString.user_name });
	}

	private static List<User> list(String where, String[] args) {
		List<User> users = new ArrayList<User>();
		// Rows come ordered by the table's user_id column.
		Cursor c = ChatDb.get().query("user", null, where, args, null, null, "user_id");
		while (c.moveToNext()) {
			User user = new User();
			user.setUser_id(c.getString(c.getColumnIndex("user_name")));
			user.setIsfriend(c.getString(c.getColumnIndex("is_friend")));
			user.setIsApprove(c.getString(c.getColumnIndex("is_approve")));
			user.setIsShow(c.getString(c.getColumnIndex("is_show")));
			user.setIs_each(c.getString(c.getColumnIndex("user_is_each")));
			user.setAppReason(c.getString(c.getColumnIndex("app_reason")));
			user.setAddDate(c.getString(c.getColumnIndex("add_date")));
			user.setHeadImgUrl(c.getString(c.getColumnIndex("headimgURL")));
			user.setNumUserId(c.getString(c.getColumnIndex("num_user_id")));
			user.setUserStatus(c.getString(c.getColumnIndex("user_status")));
			user.setExpr(c.getString(c.getColumnIndex("expr")));
			user.setHeadImgFlag(c.getString(c.getColumnIndex("headimgFlag")));
			user.setType(c.getString(c.getColumnIndex("type")));
			users.add(user);
		}
		// No match gives an empty list, which getUser turns into null.
		c.close();
		return users;
	}
}
