/*
 * Binds one contact row: the letter header from LetterAdapter, the user's id as title and status
 * as detail; a tap sends the screen's handler message 10 with the row position.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.entity.User;

import java.util.ArrayList;

/** The contacts A-Z, each letter's first row headed by the letter; a tap asks to open the user. */
public class ContactAdapter extends LetterAdapter<User> {
	private final Handler handler;

	public ContactAdapter(Context context, ArrayList<User> users, Handler handler) {
		super(context, users);
		this.handler = handler;
	}

	@Override
	protected void bind(View row, User user, final int position) {
		header(row, user, position);
		text(row, R.id.item_title, user.getUser_id());
		// A null status shows as empty text.
		text(row, R.id.item_detail, user.getUserStatus() == null ? "" : user.getUserStatus());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 carries the position and obj the adapter's whole list, so the receiver
				// looks the user up there.
				handler.obtainMessage(10, position, 0, items).sendToTarget();
			}
		});
	}

	@Override
	protected String letter(User user) {
		return user.getSortLetters();
	}
}
