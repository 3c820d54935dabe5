/*
 * Hosts the blacklist screen: it drops the window title, puts the layout in place, swaps a
 * ZmitMyBlackNameFragment into the friend_linear container and sets up a toolbar with a themed up
 * arrow.
 */
package com.talmeria.main.zmit2.jiaye;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;

public class NewMyFriendActivity extends MBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ZmitMyBlackNameFragment black = new ZmitMyBlackNameFragment();
		openFragment(black);
		init();
	}

	public void init() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    	mToolbar.setTitle("我的黑名单");
    	setSupportActionBar(mToolbar);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
    	getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	public void openFragment(Fragment fragment) {
		// replace swaps out whatever fragment is in the container. No back-stack entry is added,
		// so Back leaves the activity.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.friend_linear, fragment).commit();
	}

}
