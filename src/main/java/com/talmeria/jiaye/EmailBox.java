package com.talmeria.jiaye;

import android.content.Intent;
import android.view.View;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;

import org.json.JSONObject;

/** The user's own mail folders with their counts; a row opens the folder's mail. */
public class EmailBox extends SimpleListActivity {
	@Override
	protected CharSequence title() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected Rows rows() {
		return new Rows() {
			@Override
			public JSONObject request() throws WSError {
				return lc.requestEmailList("0920", "custom", 1, "custom");
			}

			@Override
			public void bind(View row, JSONObject folder) {
				show(row, R.id.item_title, folder.optString("title"));
				show(row, R.id.item_detail, String.valueOf(folder.optInt("num")));
			}

			@Override
			public void open(JSONObject folder) {
				startActivity(new Intent(EmailBox.this, EmailList.class).putExtra("title", folder.optString("title"))
						.putExtra("type", folder.optString("value")));
			}
		};
	}
}
