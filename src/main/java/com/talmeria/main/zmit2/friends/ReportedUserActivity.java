/*
 * Shows the report_type strings as a single-choice list with a free-text box and a commit button.
 * On commit, onClick works out the reason and sends the report on a new thread through
 * requestSendReport as USER_REPORT. The outcome is posted back to the main thread as a toast, and
 * the screen closes only on success.
 */
package com.talmeria.main.zmit2.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;

import org.json.JSONObject;

/** Reports a user ("reportedId") for a reason picked from the list, or one written (the last item). */
public class ReportedUserActivity extends MBaseActivity implements View.OnClickListener {
	/** The report type of a user, beside "1" and "2" for posts. */
	static final String USER_REPORT = "3";
	private ListView reasons;
	private EditText other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_user);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.report_user) + " " + getIntent().getStringExtra("reportedId"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		reasons = (ListView) findViewById(R.id.lv_reasons);
		reasons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		reasons.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.report_type)));
		other = (EditText) findViewById(R.id.et_other_reason);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int picked = reasons.getCheckedItemPosition();
		// The last list item stands for a written reason, so picking it reads the trimmed text box
		// instead of its label. With nothing picked the position is -1 and the reason is empty.
		// With five reasons, position 4 reads the box and position 2 sends that item's label.
		final String reason = picked == reasons.getCount() - 1 ? other.getText().toString().trim()
				: picked >= 0 ? (String) reasons.getItemAtPosition(picked) : "";
		// An empty reason, from no choice or blank text, stops here with a toast and sends
		// nothing.
		if (reason.length() == 0) {
			Toast.makeText(this, R.string.report_reason_needed, Toast.LENGTH_SHORT).show();
			return;
		}
		final String user = getIntent().getStringExtra("reportedId");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String failure = null;
				try {
					JSONObject reply = new LogicProxy().requestSendReport(reason, user, USER_REPORT, "", "");
					// Only a result of exactly "1" counts as success. Anything else, including a
					// missing result, shows the server's error text.
					if (!"1".equals(reply.optString("result"))) {
						failure = BaseTools.getErrorString(reply);
					}
				} catch (WSError e) {
					failure = e.getTip(ReportedUserActivity.this);
				}
				final String shown = failure;
				// The toast and finish must run on the main thread. Here a null failure is the
				// success signal.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ReportedUserActivity.this, shown == null ? getString(R.string.report_sent) : shown,
								Toast.LENGTH_SHORT).show();
						if (shown == null) {
							finish();
						}
					}
				});
			}
		}).start();
	}
}
