/*
 * Shows the terms-of-use screen from activity_ruel under a toolbar whose up arrow uses the icon
 * returned by whiteOrBlueback().
 */
package com.talmeria.main.zmit2.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;

public class RulesActivity extends MBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruel);
		initView();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("用户使用条款");
		setSupportActionBar(mToolbar);
		// Turns on the navigation arrow; the following lines swap in the chosen icon.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

}
