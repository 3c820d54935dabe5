package com.talmeria.main.zmit2.manager;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.talmeria.forum.R;

/** The home: the hub that AppStart hands over to. */
public class HomeIndexActivity extends MBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_index);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
	}
}
