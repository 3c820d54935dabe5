/*
 * Reads the other user's id and the current blacklist and friendship flags from the intent into
 * fields, from which show draws the buttons. A blacklist or delete-friend tap calls send, which
 * makes the matching LogicProxy request on a new thread. Back on the main thread, the fields and
 * buttons change only if the server answered "1". The recent-actions button opens
 * FriendRecentActionActivity for this user.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import org.json.JSONObject;

/**
 * What the logged-in user may do about another user ("black_user_id"): put them on or take them
 * off the blacklist ("isblack" "1" = on it), end the friendship ("isfriend" "1" = friends), or see
 * their recent actions.
 */
public class SettingUserInfoActivity extends MBaseActivity implements View.OnClickListener {
	private String userId;
	/**
	 * Local copies of the server state that change only after a successful reply, so the next
	 * blacklist tap sends the opposite request.
	 */
	private boolean black, friend;
	private Button blackButton, friendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_user_info);
		userId = getIntent().getStringExtra("black_user_id");
		// Any value other than "1", or a missing extra, counts as false.
		black = "1".equals(getIntent().getStringExtra("isblack"));
		friend = "1".equals(getIntent().getStringExtra("isfriend"));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(userId);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		blackButton = (Button) findViewById(R.id.btn_blacklist);
		friendButton = (Button) findViewById(R.id.btn_delete_friend);
		blackButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
		findViewById(R.id.btn_recent_action).setOnClickListener(this);
		show();
	}

	private void show() {
		blackButton.setText(black ? R.string.remove_blacklist : R.string.add_blacklist);
		// GONE, so the delete option disappears entirely for someone who is not a friend.
		friendButton.setVisibility(friend ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_blacklist:
			send(v.getId());
			break;
		case R.id.btn_delete_friend:
			send(v.getId());
			break;
		case R.id.btn_recent_action:
			// The id travels under the extra key "userName".
			startActivity(new Intent(this, FriendRecentActionActivity.class).putExtra("userName", userId));
			break;
		default:
			break;
		}
	}

	/** Sends the change asked for by button, then shows the new state or the server's reason. */
	private void send(final int button) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String failure = null;
				try {
					LogicProxy lc = new LogicProxy();
					// black is read on the worker thread when the request is built. If the user is
					// on the blacklist a removal is sent, otherwise an addition. The delete button
					// always sends a deletion.
					JSONObject reply = button == R.id.btn_delete_friend ? lc.requestDeleteFriend(StaticString.user_name, userId)
							: black ? lc.requestRemoveBlackList(StaticString.user_name, userId)
									: lc.requestAddBlackList(StaticString.user_name, userId);
					if (!"1".equals(reply.optString("result"))) {
						failure = BaseTools.getErrorString(reply);
					}
				} catch (WSError e) {
					failure = e.getTip(SettingUserInfoActivity.this);
				}
				final String shown = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// On failure the fields and buttons are left as they were.
						if (shown != null) {
							Toast.makeText(SettingUserInfoActivity.this, shown, Toast.LENGTH_SHORT).show();
							return;
						}
						// Hides the delete button through show; nothing on this screen makes it
						// visible again.
						if (button == R.id.btn_delete_friend) {
							friend = false;
						} else {
							// Flipping black swaps the button label between add and remove.
							black = !black;
						}
						show();
						Toast.makeText(SettingUserInfoActivity.this, R.string.done, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
