package com.talmeria.main.zmit2.chat.service;

import android.content.Intent;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ActivityNoticeDao;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.Notice;

/**
 * Keeps an arrived message: a chat message goes into the msg table and its partner's conversation
 * row; a notice (30 friend request, 31 mail, 32 topic reply, 33 club) into its pseudo row, a topic
 * reply into the notice table too. Then the open screens are told to refresh.
 */
public class MsgManager {
	public static final String REFRESH = "com.talmeria.forum.refresh";
	private static final MsgManager instance = new MsgManager();

	public static MsgManager getInstance() {
		return instance;
	}

	/** The conversation row of a notice type, or null for a chat message. */
	static String noticeRow(int type) {
		switch (type) {
		case 30:
			return "-2";
		case 31:
			return "-4";
		case 32:
			return "-1";
		case 33:
			return "-3";
		default:
			return null;
		}
	}

	public void displayMsg(Msg msg) {
		String row = noticeRow(msg.getMsgType());
		if (row == null) {
			msg.setIsOwner(0);
			MsgDao.insert(msg);
			row = msg.getFrom();
		} else if (msg.getMsgType() == 32) {
			Notice notice = new Notice();
			notice.setNoticeFrom(msg.getFrom());
			notice.setContent(msg.getContent());
			notice.setNoticeTime(String.valueOf(msg.getPostTime()));
			ActivityNoticeDao.insert(notice);
		}
		ChatUserListDao.update(row, msg.getContent(), msg.getMsgType(), msg.getPostTime(), true);
		AppApplication.getApp().sendBroadcast(new Intent(REFRESH));
	}
}
