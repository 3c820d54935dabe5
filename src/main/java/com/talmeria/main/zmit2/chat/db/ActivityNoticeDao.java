/*
 * Writes and reads reply notices in the notice table: insert tags each row with the current
 * account, and getAllList returns one account's notices as Notice objects.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.Notice;

import java.util.ArrayList;
import java.util.List;

/** Notices of replies to the account's topics, in the notice table (notice_to is the account). */
public class ActivityNoticeDao {
	public static void insert(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("notice_from", notice.getNoticeFrom());
		// The recipient comes from ChatDb.account(), not from the notice.
		values.put("notice_to", ChatDb.account());
		values.put("content", notice.getContent());
		values.put("notice_time", notice.getNoticeTime());
		values.put("board_id", notice.getBoardId());
		values.put("group_id", notice.getGroupId());
		values.put("article_id", notice.getArticleId());
		ChatDb.get().insert("notice", null, values);
	}

	public static List<Notice> getAllList(String accountId) {
		List<Notice> notices = new ArrayList<Notice>();
		// Sorted by notice_id descending; notice_id itself is not read back into the Notice.
		Cursor c = ChatDb.get().query("notice", null, "notice_to = ?", new String[] { accountId }, null, null,
				"notice_id desc");
		while (c.moveToNext()) {
			Notice notice = new Notice();
			notice.setNoticeFrom(c.getString(c.getColumnIndex("notice_from")));
			notice.setContent(c.getString(c.getColumnIndex("content")));
			notice.setNoticeTime(c.getString(c.getColumnIndex("notice_time")));
			notice.setBoardId(c.getString(c.getColumnIndex("board_id")));
			notice.setGroupId(c.getString(c.getColumnIndex("group_id")));
			notice.setArticleId(c.getString(c.getColumnIndex("article_id")));
			notices.add(notice);
		}
		// An empty result gives an empty list; the cursor is closed before returning.
		c.close();
		return notices;
	}
}
