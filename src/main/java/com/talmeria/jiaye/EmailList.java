package com.talmeria.jiaye;

import android.content.Intent;
import android.view.View;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;

import org.json.JSONObject;

/** The mail of one box ("type": receive, send, deleted or a folder); a row opens the mail. */
public class EmailList extends SimpleListActivity {
	@Override
	protected CharSequence title() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected Rows rows() {
		final String box = getIntent().getStringExtra("type");
		return new Rows() {
			@Override
			public JSONObject request() throws WSError {
				return lc.requestEmailList("0920", box, 1, box);
			}

			@Override
			public void bind(View row, JSONObject mail) {
				show(row, R.id.item_title, mail.optString("title"));
				show(row, R.id.item_detail, mail.optString("owner") + "  " + mail.optString("time"));
			}

			@Override
			public void open(JSONObject mail) {
				EmailBean email = new EmailBean();
				email.setTitle(mail.optString("title"));
				email.setNum(mail.optInt("num"));
				email.setSender(mail.optString("owner"));
				email.setSendTime(mail.optString("time"));
				email.setIconURL(mail.optString("headIMG"));
				email.setFilename(mail.optString("value"));
				email.setPath(mail.optString("path"));
				startActivity(new Intent(EmailList.this, Email.class).putExtra("email", email)
						.putExtra("num", email.getNum()).putExtra("type", box));
			}
		};
	}
}
