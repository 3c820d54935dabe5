/*
 * Shows topic-reply notices, the sender as title and the content as detail; setNoticeList swaps in
 * a new list and redraws.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.entity.Notice;

import java.util.ArrayList;
import java.util.List;

/** Replies to the user's topics: who replied and what. */
public class TopicAdapter extends RowAdapter<Notice> {
	public TopicAdapter(Context context) {
		super(context, new ArrayList<Notice>());
	}

	/**
	 * Keeps the given list itself, so later changes to it show on the next redraw.
	 */
	public void setNoticeList(List<Notice> notices) {
		items = notices;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, Notice notice, int position) {
		text(row, R.id.item_title, notice.getNoticeFrom());
		text(row, R.id.item_detail, notice.getContent());
	}
}
