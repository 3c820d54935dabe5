package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/** The conversation list: the partner (or the kind of notice), the last message and unread count. */
public class TalkAdapter extends BaseAdapter {
	private final Context context;
	private List<User> users = new ArrayList<User>();

	public TalkAdapter(Context context) {
		this.context = context;
	}

	public void setUserList(List<User> users) {
		this.users = users;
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
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
		}
		User user = users.get(position);
		int notice = noticeName(user.getUser_id());
		((TextView) view.findViewById(R.id.item_title))
				.setText(notice != 0 ? context.getString(notice) : user.getUser_id());
		((TextView) view.findViewById(R.id.item_detail)).setText(user.getLastMsg());
		TextView extra = (TextView) view.findViewById(R.id.item_extra);
		extra.setVisibility(View.VISIBLE);
		String time = user.getLastMsgTime() == null ? "" : DateUtil.ToChatTime(Long.parseLong(user.getLastMsgTime()));
		extra.setText(user.getUnreadCount() > 0
				? context.getString(R.string.unread_count, user.getUnreadCount()) + "  " + time : time);
		return view;
	}
}
