/*
 * Shows a greeting built from the "username" extra, then offers two exits. Each exit finishes
 * every activity registered in AppApplication.activityList. One exit then opens LoginActivity, and
 * the other just closes.
 */
package com.talmeria.main.zmit2.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;

@SuppressLint("CommitPrefEdits")
public class RegisterSuccessActivity extends MBaseActivity implements
		View.OnClickListener {
	private TextView usernameText;
	private Button goRegister, goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);

		// Registering here means the loops in onClick also finish this screen.
		AppApplication.activityList.add(this);
		initView();
		String name = getIntent().getStringExtra("username");
		// A missing extra gives null, which string concatenation prints as "null".
		usernameText.setText(name + ",恭喜你注册成功并已经登录本站");
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.register_success);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(
				RegisterSuccessActivity.this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		usernameText = (TextView) findViewById(R.id.regiser_name);
		goRegister = (Button) findViewById(R.id.backgoregister);
		goHome = (Button) findViewById(R.id.go_home);

		goRegister.setOnClickListener(this);
		goHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backgoregister:
			// The list includes this activity, so the screen closes. LoginActivity is still
			// started from it after the finish calls.
			for (Activity item : AppApplication.activityList) {
				item.finish();
			}
			intent = new Intent(RegisterSuccessActivity.this,
					LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.go_home:
			for (Activity item : AppApplication.activityList) {
				item.finish();
			}
			finish();
			break;
		}

	}

}
