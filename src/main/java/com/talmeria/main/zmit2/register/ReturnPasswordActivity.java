/*
 * Entry screen for password recovery, offering a choice between phone-based and email-based
 * recovery. Each button starts the matching activity with startActivity and keeps this screen
 * underneath. The screen adds itself to AppApplication.activityList, so a successful email
 * recovery, which finishes everything in that list, closes it too.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;

/**
 * 找回密码界面
 */
public class ReturnPasswordActivity extends MBaseActivity implements
		View.OnClickListener {
	private Button phoneBt, emailBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnpassword);
		// Without this registration, this screen would stay open after ReturnEmailNextActivity
		// finishes the listed activities.
		AppApplication.activityList.add(this);

		initView();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("忘记密码");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(
				ReturnPasswordActivity.this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		phoneBt = (Button) findViewById(R.id.return_phonenumber);
		emailBt = (Button) findViewById(R.id.return_email);
		phoneBt.setOnClickListener(this);
		emailBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens ReturnPhoneActivity without expecting a result back.
		case R.id.return_phonenumber:
			intent = new Intent(ReturnPasswordActivity.this,
					ReturnPhoneActivity.class);
			startActivity(intent);
			break;
		// Opens the first email recovery step. Its success path finishes this screen along with
		// the others in the list.
		case R.id.return_email:
			intent = new Intent(ReturnPasswordActivity.this,
					ReturnEmailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
