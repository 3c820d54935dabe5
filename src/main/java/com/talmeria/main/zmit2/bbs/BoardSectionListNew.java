/*
 * Reads the group id from the int extra "boardId", or 0 when it is absent, and fetches the child
 * boards on a worker thread through LogicProxy. Each object of the reply's "data" array becomes a
 * BoardBean. The finished list goes to the main thread, which creates the adapter on the first
 * load and refreshes it on later calls.
 */
package com.talmeria.main.zmit2.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.adapter.BoardListAdapter;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The boards of one group ("boardId"), titled "nextTitle"; a board opens its articles. */
public class BoardSectionListNew extends MBaseActivity {
	private ListView list;
	/**
	 * Null until the first load finishes; refreshData relies on this to choose between creating
	 * the adapter and refreshing it.
	 */
	private BoardListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getIntent().getStringExtra("nextTitle"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lv_simple);
		refreshData();
	}

	/** Loads the group's boards again, as after a favourite changed. */
	public void refreshData() {
		final int groupId = getIntent().getIntExtra("boardId", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<BoardBean> boards = new ArrayList<BoardBean>();
				try {
					// A reply without "data" becomes "[]", an empty list.
					JSONArray data = new JSONArray(new LogicProxy().requestChildBoards(groupId).optString("data", "[]"));
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						BoardBean board = new BoardBean();
						// boardID, ChineseName, EnglishName and boardBM are required: a missing
						// one throws JSONException, which ends the loop with only the boards
						// already added. The opt fields fall back to 0 or empty.
						board.setBoardID(o.getInt("boardID"));
						board.setBoardNameCh(o.getString("ChineseName"));
						board.setBoardNameEn(o.getString("EnglishName"));
						board.setBoardImgUrl(o.optString("boardImgUrl"));
						board.setOnLineNum(o.optInt("member"));
						board.setThemeNum(o.optInt("boardtotalarticle"));
						board.setGroupFlag(o.optInt("groupFlag"));
						board.setChildBoardNum(o.optInt("childBoardNum"));
						JSONArray moderators = o.getJSONArray("boardBM");
						for (int j = 0; j < moderators.length(); j++) {
							board.getBoardBMs().add(moderators.getString(j));
						}
						// The first moderator name, or empty for a board with none.
						board.setModerators(moderators.length() > 0 ? moderators.getString(0) : "");
						// Only the string "1" marks a favourite.
						board.setFav("1".equals(o.optString("fav")));
						board.setFav_id(o.optString("fav_id"));
						boards.add(board);
					}
				} catch (WSError | JSONException e) {
					e.printStackTrace();
				}
				// Views may only change on the main thread, so the list is posted there, even when
				// it is partial or empty after an error.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (adapter == null) {
							adapter = new BoardListAdapter(BoardSectionListNew.this, boards);
							list.setAdapter(adapter);
						} else {
							adapter.refreshDatas(boards);
						}
					}
				});
			}
		}).start();
	}
}
