/*
 * Shows the profile menu, whose three rows start the nickname, password and introduction screens.
 * The introduction comes in as an extra and goes on to the editor, whose reply replaces the row
 * text when it returns result code 1. The nickname row is rewritten from StaticString.nickname on
 * each resume, so a change made on the nickname screen shows when the user comes back.
 */
package com.talmeria.main.zmit2.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.StaticString;

/**
 * Edits the logged-in user's profile: its rows open the nickname, password and self-introduction
 * screens, and show the nickname (StaticString.nickname) and introduction ("shuomd") as they stand.
 */
public class ZmitUserInfoChange extends MBaseActivity implements View.OnClickListener {
	/**
	 * Request code that lets onActivityResult tell the introduction editor's reply apart from
	 * other results.
	 */
	private static final int CHANGE_INTRODUCE = 1;
	private TextView introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_change);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.change_user_info);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		introduce = (TextView) findViewById(R.id.tv_change_introduce);
		// append keeps the layout's label in front of the passed introduction; a missing extra
		// adds only the two spaces.
		introduce.append("  " + text("shuomd"));
		findViewById(R.id.tv_change_nickname).setOnClickListener(this);
		findViewById(R.id.tv_change_password).setOnClickListener(this);
		introduce.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The nickname as it stands now, changed or not on the nickname screen.
		((TextView) findViewById(R.id.tv_change_nickname)).setText(getString(R.string.change_nickname) + "  " + StaticString.nickname);
	}

	/**
	 * Gives "" for an absent extra, so the concatenations here never show the word "null".
	 */
	private String text(String extra) {
		String value = getIntent().getStringExtra(extra);
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_nickname:
			startActivity(new Intent(this, ZmitUserNickNameChange.class));
			break;
		case R.id.tv_change_password:
			startActivity(new Intent(this, ZmitUserPasswordChange.class));
			break;
		case R.id.tv_change_introduce:
			// The editor gets the introduction from the starting intent, not the text currently
			// shown in the row.
			startActivityForResult(new Intent(this, ChangeSelfIntroduceActivity.class).putExtra("shuomd", text("shuomd")),
					CHANGE_INTRODUCE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data counts as a saved introduction; backing out returns
		// RESULT_CANCELED (0) and leaves the row as it was.
		if (requestCode == CHANGE_INTRODUCE && resultCode == 1 && data != null) {
			introduce.setText(getString(R.string.change_introduce) + "  " + data.getStringExtra("shuomdcg"));
		}
	}
}
