/*
 * Binds one friend request per row: the requester's id, the reason, and an accept button shown
 * only to non-friends. The button sends message 2 with the user to the handler; a tap elsewhere on
 * the row opens ChatMsgFriendsApplyActivity with the request's details as extras.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.activity.ChatMsgFriendsApplyActivity;
import com.talmeria.main.zmit2.chat.entity.User;

import java.util.List;

/** Friend requests: who asks and why; "accept" asks the screen to agree, a tap opens the request. */
public class NewFriendInfoAdapter extends RowAdapter<User> {
	private final Handler handler;

	public NewFriendInfoAdapter(Context context, List<User> users, Handler handler) {
		super(context, users);
		this.handler = handler;
	}

	@Override
	protected void bind(View row, final User user, int position) {
		text(row, R.id.item_title, user.getUser_id());
		// A null reason shows as empty text.
		text(row, R.id.item_detail, user.getAppReason() == null ? "" : user.getAppReason());
		Button accept = (Button) text(row, R.id.item_button, context.getString(R.string.accept));
		// "1".equals is null-safe, so a null isfriend counts as not a friend and keeps the button.
		accept.setVisibility("1".equals(user.getIsfriend()) ? View.GONE : View.VISIBLE);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(2, user).sendToTarget();
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing head image url is sent as ""; applyinfo may be null.
				context.startActivity(new Intent(context, ChatMsgFriendsApplyActivity.class)
						.putExtra("userpic", user.getHeadImgUrl() == null ? "" : user.getHeadImgUrl())
						.putExtra("username", user.getUser_id()).putExtra("applyinfo", user.getAppReason())
						.putExtra("numeral_friend_id", user.getNumUserId()).putExtra("msg_id", user.getMsg_id()));
			}
		});
	}
}
