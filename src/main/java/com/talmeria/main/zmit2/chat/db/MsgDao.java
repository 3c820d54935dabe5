/*
 * Stores and loads chat messages per account. insert writes a Msg stamped with the current account
 * and the local receive time, query reads back a conversation with one peer in both directions,
 * and deleteAllChat removes that conversation.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.Msg;

import java.util.ArrayList;
import java.util.List;

/** The chat messages of the account, in the msg table. */
public class MsgDao {
	/**
	 * Returns the new row id, or -1 if SQLite reports an error.
	 */
	public static long insert(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("account_id", ChatDb.account());
		values.put("msg_type", msg.getMsgType());
		values.put("post_time", msg.getPostTime());
		values.put("from_id", msg.getFrom());
		values.put("to_id", msg.getTo());
		values.put("content", msg.getContent());
		values.put("url", msg.getUrl());
		values.put("media_length", msg.getMediaLength());
		values.put("is_owner", msg.getIsOwner());
		values.put("sender", msg.getSender());
		values.put("send_status", msg.getSendStatus());
		values.put("read_status", msg.getReadStatus());
		// receive_time is the device clock at storage time, while post_time is whatever the
		// message carries.
		values.put("receive_time", System.currentTimeMillis());
		return ChatDb.get().insert("msg", null, values);
	}

	/** The messages exchanged with peerId, oldest first. */
	public static List<Msg> query(String peerId) {
		List<Msg> msgs = new ArrayList<Msg>();
		// A message belongs to the conversation when peerId is its sender or receiver; ties on
		// post_time fall back to id.
		Cursor c = ChatDb.get().query("msg", null, "account_id = ? and (from_id = ? or to_id = ?)",
				new String[] { ChatDb.account(), peerId, peerId }, null, null, "post_time, id");
		while (c.moveToNext()) {
			Msg msg = new Msg();
			msg.setId(c.getLong(c.getColumnIndex("id")));
			msg.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
			msg.setPostTime(c.getLong(c.getColumnIndex("post_time")));
			msg.setFrom(c.getString(c.getColumnIndex("from_id")));
			msg.setTo(c.getString(c.getColumnIndex("to_id")));
			msg.setContent(c.getString(c.getColumnIndex("content")));
			msg.setUrl(c.getString(c.getColumnIndex("url")));
			msg.setMediaLength(c.getInt(c.getColumnIndex("media_length")));
			msg.setIsOwner(c.getInt(c.getColumnIndex("is_owner")));
			// sender, send_status and read_status are not read, so they stay at their defaults in
			// the returned objects.
			msgs.add(msg);
		}
		c.close();
		return msgs;
	}

	public static int deleteAllChat(String peerId) {
		// Returns the number of deleted rows; the chat_user row for peerId is kept.
		return ChatDb.get().delete("msg", "account_id = ? and (from_id = ? or to_id = ?)",
				new String[] { ChatDb.account(), peerId, peerId });
	}
}
