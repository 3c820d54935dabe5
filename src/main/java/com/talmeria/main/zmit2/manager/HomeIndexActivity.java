/*
 * Bottom-tab clicks go through onClick: the top tab starts another screen, and every other tab
 * goes to select. select rebuilds the strip of sub-tabs with subtab, then clicks the first one.
 * Each sub-tab's click recolours the strip and puts its fragment into home_content. The field tab
 * remembers the shown section, so the refresh receiver can rebuild it only when the chat is shown.
 */
package com.talmeria.main.zmit2.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.forumChina.activity.TabTopArticleActivity;
import com.talmeria.forumChina.fragment.CurrentHotFragment;
import com.talmeria.forumChina.fragment.HighlightsFragment;
import com.talmeria.forumChina.fragment.HotArticleFragment;
import com.talmeria.forumChina.fragment.HotTopicFragment;
import com.talmeria.main.zmit2.chat.fragment.ContractFragment;
import com.talmeria.main.zmit2.chat.fragment.NotLoginFragment;
import com.talmeria.main.zmit2.chat.fragment.TalkFragment;
import com.talmeria.model.StaticString;

/**
 * The home that AppStart hands over to. Its bottom tabs reach the top articles
 * (TabTopArticleActivity, opened at once on the first start), the hot lists, the highlights of each
 * group and the chat, whose own tabs swap for NotLoginFragment while nobody is logged in. A login
 * or logout ("com.talmeria.forum.refreshMain") rebuilds the chat tab. It stays under the top articles,
 * so back on them comes here, and two backs here leave the app.
 */
public class HomeIndexActivity extends MBaseActivity implements View.OnClickListener {
	public static final String REFRESH_MAIN = "com.talmeria.forum.refreshMain";
	private LinearLayout subtabs;
	/**
	 * The top tab is never stored here, because onClick starts TabTopArticleActivity instead of
	 * calling select.
	 */
	private int tab = R.id.home_tab_hot;
	private SharedPreferences SP;
	/**
	 * Starting at 0 makes the first back press always more than 2000 ms after exitTime, so it only
	 * shows the toast.
	 */
	private long exitTime = 0;
	private final BroadcastReceiver refreshMain = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the chat section changes with login state, so the other sections are left as
			// they are.
			if (tab == R.id.home_tab_chat) {
				select(tab);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_index);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
		subtabs = (LinearLayout) findViewById(R.id.home_subtabs);
		for (int id : new int[] { R.id.home_tab_top, R.id.home_tab_hot, R.id.home_tab_picks, R.id.home_tab_chat }) {
			findViewById(id).setOnClickListener(this);
		}
		// The receiver is registered here and unregistered in onDestroy, so it also acts while
		// this screen sits under the top articles.
		registerReceiver(refreshMain, new IntentFilter(REFRESH_MAIN));
		SP = this.getSharedPreferences("login", MODE_PRIVATE);
		select(tab);
		// When the screen is recreated from saved state, the top articles are not opened a second
		// time.
		if (savedInstanceState == null) {
			onClick(findViewById(R.id.home_tab_top));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshMain);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_tab_top) {
			startActivity(new Intent(this, TabTopArticleActivity.class));
		} else {
			select(v.getId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// For example, a second press 1500 ms after the first is within 2000 ms and exits,
			// while one 2500 ms after shows the toast again and restarts the wait.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (SP.getBoolean("isOfflineDownload", false)) {
					AppApplication.stopOfflineDownloadService();
				}
				finish();
				// finish alone would leave the process running; exit ends it as well.
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Shows the section of the bottom tab id, with its own tabs. */
	private void select(int id) {
		tab = id;
		// Old sub-tabs are dropped, and each call creates new fragment instances.
		subtabs.removeAllViews();
		if (id == R.id.home_tab_hot) {
			subtab(getString(R.string.hot_topic), new HotTopicFragment());
			subtab(getString(R.string.hot_article), new HotArticleFragment());
			subtab(getString(R.string.hot_board), new CurrentHotFragment());
		} else if (id == R.id.home_tab_picks) {
			String[] groups = getResources().getStringArray(R.array.highlights_groups);
			for (int position = 0; position < groups.length; position++) {
				Fragment highlights = new HighlightsFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				highlights.setArguments(args);
				subtab(groups[position], highlights);
			}
		} else if (StaticString.isLogin) {
			subtab(getString(R.string.chat_talk), new TalkFragment());
			subtab(getString(R.string.chat_contract), new ContractFragment());
		} else {
			subtab(getString(R.string.home_tab_chat), new NotLoginFragment());
		}
		// Every branch must add at least one sub-tab, so highlights_groups must not be empty,
		// otherwise getChildAt(0) is null.
		subtabs.getChildAt(0).performClick();
	}

	/** Adds a tab above the content that shows fragment. */
	private void subtab(CharSequence title, final Fragment fragment) {
		final TextView view = new TextView(this);
		view.setText(title);
		// The 12 is in dp; at density 2.0 it becomes 24 px.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < subtabs.getChildCount(); i++) {
					((TextView) subtabs.getChildAt(i)).setTextColor(subtabs.getChildAt(i) == v
							? getResources().getColor(R.color.main_color) : Color.DKGRAY);
				}
				// The fragment captured by this listener is reused, so clicking the same sub-tab
				// again puts back the same instance.
				getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
			}
		});
		subtabs.addView(view);
	}
}
