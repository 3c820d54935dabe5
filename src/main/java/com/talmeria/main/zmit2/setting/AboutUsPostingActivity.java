/*
 * Checks that the title and text are both non-blank, then posts them on a worker thread through
 * LogicProxy.postArticlesBoardId to the board named by the "boardId" string extra. The result code
 * is posted back to the main thread: "1" confirms and closes, "100" opens LoginActivity, and
 * anything else toasts the reason from BaseTools.getErrorString or the WSError tip.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;

import org.json.JSONObject;

/** Feedback: a title and a text posted as a new thread to the board "boardId". */
public class AboutUsPostingActivity extends MBaseActivity implements View.OnClickListener {
	private EditText title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.feedback);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		title = (EditText) findViewById(R.id.et_title);
		content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String t = title.getText().toString().trim(), c = content.getText().toString().trim();
		if (t.length() == 0 || c.length() == 0) {
			Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Parsed on the main thread so the worker gets an int; the extra must hold decimal digits,
		// e.g. "12" gives 12.
		final int boardId = Integer.parseInt(getIntent().getStringExtra("boardId"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result, failure = "";
				try {
					JSONObject reply = new LogicProxy().postArticlesBoardId(boardId, 0, t, "", c, "");
					result = reply.optString("result");
					failure = BaseTools.getErrorString(reply);
				} catch (WSError e) {
					result = "";
					failure = e.getTip(AboutUsPostingActivity.this);
				}
				// Copied into finals because the posted Runnable can capture only effectively
				// final locals.
				final String code = result, reason = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// After a WSError the code is "", which falls through to the toast with
						// the error tip.
						if ("1".equals(code)) {
							Toast.makeText(AboutUsPostingActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
							finish();
						} else if ("100".equals(code)) {
							// finish() is not called here, so this screen and its typed text stay
							// under the login screen.
							startActivity(new Intent(AboutUsPostingActivity.this, LoginActivity.class).putExtra("postcontent", 12345));
						} else {
							Toast.makeText(AboutUsPostingActivity.this, reason, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
