/*
 * Lists mail beans one per row; setUserList supplies both the list and the handler, and a tap
 * sends message 3 with the mail.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.os.Handler;
import android.view.View;

import com.talmeria.comm.EmailBean;
import com.talmeria.forum.R;

import java.util.ArrayList;

/** New mail: title, sender and time; a tap asks to open the mail. */
public class NomessageAdapter extends RowAdapter<EmailBean> {
	private Handler handler;

	/**
	 * Without a context or list, getCount is 0 until setUserList, and rows inflate from the
	 * parent's context.
	 */
	public NomessageAdapter() {
		super(null, null);
	}

	public void setUserList(ArrayList<EmailBean> mails, Handler handler) {
		items = mails;
		this.handler = handler;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, final EmailBean mail, int position) {
		text(row, R.id.item_title, mail.getTitle());
		// String concatenation shows a null sender or time as "null".
		text(row, R.id.item_detail, mail.getSender() + "  " + mail.getSendTime());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(3, mail).sendToTarget();
			}
		});
	}
}
