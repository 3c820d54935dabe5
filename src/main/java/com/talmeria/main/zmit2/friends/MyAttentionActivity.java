/*
 * Gives SimpleListActivity a title and the user rows from userRows. The rows' request calls
 * requestAttentionList on lc with StaticString.user_name, and send declares the WSError it may
 * throw rather than handling it.
 */
package com.talmeria.main.zmit2.friends;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

/** The users the logged-in user follows; a row opens the user's profile. */
public class MyAttentionActivity extends SimpleListActivity {
	@Override
	protected CharSequence title() {
		return getString(R.string.my_attention);
	}

	@Override
	protected Rows rows() {
		return userRows(this, new Request() {
			@Override
			public JSONObject send() throws WSError {
				return lc.requestAttentionList(StaticString.user_name);
			}
		});
	}
}
