/*
 * Reuses the simple list layout, revealing its search box and button. Each tap reads the trimmed
 * text and searches on a new thread, either filtering the local contacts from UserDao or calling
 * DatasFactory.searchFriend. The resulting MyFriend list is then posted to the main thread, which
 * toggles the empty label and gives the list to a UserAdapter.
 */
package com.talmeria.main.zmit2.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;

import java.util.ArrayList;

/**
 * Finds users by name: "flag" 1 searches the forum's users, to add one as a friend; 2 searches
 * the user's own contacts. A row opens the user's profile.
 */
public class SearchFriendsActivity extends MBaseActivity implements View.OnClickListener {
	private EditText key;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.search_friend);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		key = (EditText) findViewById(R.id.et_search);
		key.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_search).setOnClickListener(this);
		list = (ListView) findViewById(R.id.lv_simple);
	}

	@Override
	public void onClick(View v) {
		final String text = key.getText().toString().trim();
		// Any flag other than 2, including a missing one, searches the forum's users.
		final boolean contacts = getIntent().getIntExtra("flag", 1) == 2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<MyFriend> found = new ArrayList<MyFriend>();
				if (contacts) {
					for (User user : UserDao.getAllList()) {
						// Case-insensitive substring match on the user id: "Ann" finds "joANNa",
						// and empty search text matches every contact.
						if (user.getUser_id().toLowerCase().contains(text.toLowerCase())) {
							MyFriend friend = new MyFriend();
							friend.setUserID(user.getUser_id());
							friend.setIsOnline(user.getUserStatus());
							// Contacts without an avatar get an empty URL rather than null.
							friend.setIconURL(user.getHeadImgUrl() == null ? "" : user.getHeadImgUrl());
							found.add(friend);
						}
					}
				} else {
					found.addAll(DatasFactory.getInstance().searchFriend(text));
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.tv_empty).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
						// new Handler() binds to the main looper, because this Runnable runs on
						// it.
						list.setAdapter(new UserAdapter(SearchFriendsActivity.this, found, new Handler()));
					}
				});
			}
		}).start();
	}
}
