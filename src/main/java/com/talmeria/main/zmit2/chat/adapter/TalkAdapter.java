package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/** The conversation list: the partner (or the kind of notice), the last message and unread count. */
public class TalkAdapter extends RowAdapter<User> {
	public TalkAdapter(Context context) {
		super(context, new ArrayList<User>());
	}

	public void setUserList(List<User> users) {
		items = users;
		notifyDataSetChanged();
	}

	/** The name of a conversation row: its partner, or the kind of notice of a pseudo row. */
	static int noticeName(String userId) {
		switch (userId) {
		case "-1":
			return R.string.notice_topic_reply;
		case "-2":
			return R.string.notice_new_friend;
		case "-3":
			return R.string.notice_club;
		case "-4":
			return R.string.notice_mail;
		default:
			return 0;
		}
	}

	@Override
	protected void bind(View row, User user, int position) {
		int notice = noticeName(user.getUser_id());
		text(row, R.id.item_title, notice != 0 ? context.getString(notice) : user.getUser_id());
		text(row, R.id.item_detail, user.getLastMsg());
		String time = user.getLastMsgTime() == null ? "" : DateUtil.ToChatTime(Long.parseLong(user.getLastMsgTime()));
		text(row, R.id.item_extra, user.getUnreadCount() > 0
				? context.getString(R.string.unread_count, user.getUnreadCount()) + "  " + time : time);
	}
}
