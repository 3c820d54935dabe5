/*
 * Searches either forum boards or users by a typed keyword and shows the matches in one of two
 * lists. A popup under the mode label switches flag between board and friend mode and swaps which
 * list is visible. Pressing Enter in the keyword field calls searchDatas, which shows a loading
 * dialog and starts the worker runnable for that mode. Each runnable stores its results in a
 * shared field and posts an empty message. The handler then, on the main thread, binds that field
 * to its list's adapter and shows the no-data tip when the results are empty.
 */
package com.talmeria.main.zmit2.bbs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.BoardListAdapter;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;

import java.util.ArrayList;
import java.util.List;

public class BoardFriendSearchActivity extends MBaseActivity implements View.OnClickListener {
	private static final int FLAG_BOARD = 1;
	private static final int FLAG_FRIEND = 2;
	private static final String SCREEN_NAME="SearchView";

	private TextView selectTv;
	private Button searchBtn;
	private TextView noDataTip;
	// 搜索条件
	private EditText keyEt;
	private ListView searchBoardResultList;
	private ListView searchFriendResultList;
	private PopupWindow selectPopupWindow = null;

	private Thread searchThread = null;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private UserAdapter userAdapter;
	private ArrayList<MyFriend> friendDatas;
	private List<BoardBean> boardDatas;
	private BoardListAdapter boardListAdapter;
	// 1-版面，2-网友
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_board_friend_search);

		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("版面搜索");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		this.selectTv = (TextView) findViewById(R.id.tv_select);
		this.selectTv.setOnClickListener(this);

		this.searchBtn = (Button) findViewById(R.id.btn_search);
		this.searchBtn.setOnClickListener(this);

		this.keyEt = (EditText) findViewById(R.id.et_key);

		this.noDataTip = (TextView) findViewById(R.id.tv_no_data_tip);

		this.searchBoardResultList = (ListView) findViewById(R.id.lv_list_board);
		this.searchFriendResultList = (ListView) findViewById(R.id.lv_list_friend);

		selectTv.setText("版面");
		flag = FLAG_BOARD;
		searchBoardResultList.setVisibility(View.VISIBLE);
		searchFriendResultList.setVisibility(View.GONE);

		keyEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// Only the ACTION_DOWN of Enter searches, so the matching key-up does not start a
				// second search; returning true keeps the field from handling that Enter itself.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					searchDatas();
					isConsumed = true;
				}
				return isConsumed;
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// 页面访问统计
		AppApplication.googleAnalytics(this,SCREEN_NAME);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_search:
			finish();
			break;
		case R.id.tv_select:
			// A new popup is built on every tap and replaces the reference held in
			// selectPopupWindow.
			initSelectPopupWindow();
			selectPopupWindow.showAsDropDown(selectTv);
			break;
		}
	}

	private void searchDatas() {
		// An empty keyword only shows a toast; no dialog appears and no thread starts.
		if (keyEt.getText().toString().equals("")) {
			Toast.makeText(BoardFriendSearchActivity.this, "请输入搜索关键字！",
					Toast.LENGTH_LONG).show();
		} else {
			if (flag == FLAG_BOARD) {
				tipsFactory.showLoadingDialog(this);
				searchThread = new Thread(new SearchBoardRunnable());
				searchThread.start();
			} else if (flag == FLAG_FRIEND) {
				tipsFactory.showLoadingDialog(this);
				searchThread = new Thread(new SearchFriendRunable());
				searchThread.start();
			}
		}
	}

	private void initSelectPopupWindow() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.new_popupwinow_search_select, null);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 120 dp is converted to pixels for the screen's density; at a density of 2.0 the popup is
		// 240 by 240 pixels.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120, metrics);
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120, metrics);

		selectPopupWindow = new PopupWindow(v, width, height, true);
		selectPopupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setOutsideTouchable(true);
		// The transparent background, together with the outside-touchable flag, lets a tap outside
		// the popup close it.
		selectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		selectPopupWindow.update();

		v.findViewById(R.id.new_ll_board)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Switching mode changes only flag and which list is shown. Each list
						// keeps its earlier results, and no new search runs.
						selectTv.setText("版面");

						flag = FLAG_BOARD;
						searchBoardResultList.setVisibility(View.VISIBLE);
						searchFriendResultList.setVisibility(View.GONE);

						dismissPopupWindow();
					}
				});
		v.findViewById(R.id.new_ll_friend)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTv.setText("网友");
						flag = FLAG_FRIEND;
						searchBoardResultList.setVisibility(View.GONE);
						searchFriendResultList.setVisibility(View.VISIBLE);
						dismissPopupWindow();
					}
				});
	}

	private void dismissPopupWindow() {
		if (selectPopupWindow != null && selectPopupWindow.isShowing())
			selectPopupWindow.dismiss();
	}

	// 搜索网友线程
	class SearchFriendRunable implements Runnable {
		/**
		 * Reads the keyword and writes friendDatas on the worker thread; the handler reads the
		 * field only after this message arrives.
		 */
		public void run() {
			friendDatas = datasFactory.searchFriend(keyEt.getText().toString());
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	// 搜索版面线程
	class SearchBoardRunnable implements Runnable {
		public void run() {
			boardDatas = datasFactory.searchBoards(keyEt.getText().toString());
			Message msg = new Message();
			// Message code 0 means board results and 1 means friend results, unlike the FLAG
			// values 1 and 2.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				// The adapter is created for the first result and then given each new list, so the
				// ListView keeps one adapter across searches.
				if (boardListAdapter == null) {
					boardListAdapter = new BoardListAdapter(
							BoardFriendSearchActivity.this, boardDatas, true);
					searchBoardResultList.setAdapter(boardListAdapter);
				} else {
					boardListAdapter.refreshDatas(boardDatas);
				}
				if (boardDatas.size() == 0) {
					Toast.makeText(BoardFriendSearchActivity.this,
							"没有搜索到您想要的结果！", Toast.LENGTH_LONG).show();
					// noDataTip is shared by both modes, so it shows the outcome of whichever
					// search finished last.
					noDataTip.setVisibility(View.VISIBLE);
				} else
					noDataTip.setVisibility(View.GONE);
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				if (userAdapter == null) {
					userAdapter = new UserAdapter( BoardFriendSearchActivity.this, friendDatas, handler);
					searchFriendResultList.setAdapter(userAdapter);
				} else {
					userAdapter.setlist(friendDatas);
					userAdapter.notifyDataSetChanged();
				}
				if (friendDatas.size() == 0) {
					Toast.makeText(BoardFriendSearchActivity.this,
							"没有搜索到您想要的结果！", Toast.LENGTH_LONG).show();
					noDataTip.setVisibility(View.VISIBLE);
				} else
					noDataTip.setVisibility(View.GONE);
				break;
			}
		}
	};
}
