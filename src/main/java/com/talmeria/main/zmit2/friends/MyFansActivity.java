package com.talmeria.main.zmit2.friends;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

/** The users who follow the logged-in user; a row opens the user's profile. */
public class MyFansActivity extends SimpleListActivity {
	@Override
	protected CharSequence title() {
		return getString(R.string.my_fans);
	}

	@Override
	protected Rows rows() {
		return userRows(this, new Request() {
			@Override
			public JSONObject send() throws WSError {
				return lc.requestFansList(StaticString.user_name);
			}
		});
	}
}
