/*
 * Shows one board's articles in pages of PAGE_SIZE, with a right-side sliding menu for board
 * details, the essence screen, adding or removing the board as a favorite, and hiding sticky
 * articles. Network calls run on plain threads, and each runnable posts its result to a handler on
 * the UI thread. handler (what 0) merges a page into datas and sets the list footer. handler1
 * (what 1 to 3) applies board details and favorite results. startPos and noMoreData are shared by
 * the refresh and scroll callbacks, the loader thread and loadArticleList. onCreate must read the
 * intent extras before initView runs.
 */
package com.talmeria.forumChina.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.BoardArticleListAdapter;
import com.talmeria.main.zmit2.bbs.BoardDetail;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.StaticString;
import com.talmeria.slidingmenu.SlidingMenu;
import com.talmeria.slidingmenu.app.SlidingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoardArticleListActivity extends SlidingActivity implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener, View.OnClickListener {

	/**
	 * Used as both the request size and the step for startPos, so successive page offsets are 1,
	 * 21, 41.
	 */
	private static final int PAGE_SIZE = 20;
	private static final String tag = "BoardArticleListActivity";

	private Toolbar mToolbar;
	private SlidingMenu menu;
	private PullListView list;
	private BoardArticleListAdapter adapter;
	private List<ArticleBean> datas;
	private List<ArticleBean> topArticledatas;
	/**
	 * One-based offset of the page being requested. A value of 1 tells loadArticleList to drop the
	 * rows it already holds.
	 */
	private int startPos = 1;
	private Bundle b;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	/**
	 * Set by the loader thread when a page comes back short. loadArticleList reads it to choose
	 * the end footer. Only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	private Thread getBoardArticleListThread = null;
	private BoardBean boardBean;
	private ImageView favIv;
	private boolean isFav = false;
	private String favId;
	private String name;
	private String enName;
	private int boardId;
	private SwitchCompat switchHiddenTop;
	private ImageView fav;
	/**
	 * Lets onResume load the first page only once.
	 */
	private boolean isFirst = true;

	/**
	 * Receives pages from GetBoardArticleListRunnale and closes the loading dialog that
	 * refreshDatas opened.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				loadArticleList(msg);
				tipsFactory.dismissLoadingDialog();
				break;
			}
		}
	};
	/**
	 * Receives board details (1), the add-favorite result (2) and the remove-favorite result (3).
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The server's board record replaces the favorite state. favId has to come from
				// here, because DeleteFavoriteRunnable sends it.
				boardBean = (BoardBean) msg.obj;
				isFav = boardBean.isFav();
				favId = boardBean.getFav_id();
				boardId = boardBean.getBoardID();
				mToolbar.setTitle(boardBean.getBoardNameCh());
				if (boardBean.isFav()) {
					favIv.setImageResource(R.drawable.fav1);
				} else {
					favIv.setImageResource(R.drawable.fav);
				}
				if (tipsFactory.isShowingDialog()) {
					tipsFactory.dismissLoadingDialog();
				}
				break;
			case 2:
				Bundle b = (Bundle) msg.obj;
				// A resultCode of "1" means success. Board details are fetched again so that case
				// 1 can pick up the new favId, and case 1 then closes the dialog.
				if (b.getString("resultCode").equals("1")) {
					isFav = true;
					favIv.setImageResource(R.drawable.fav1);
					Toast.makeText(BoardArticleListActivity.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
					// 刷新数据
					new Thread(new GetBoardDetailRunnable()).start();
				} else if (b.getString("resultCode").equals("100")) {
					// A resultCode of "100" sends the user to LoginActivity instead of showing a
					// message.
					Intent i = new Intent(BoardArticleListActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
					if (tipsFactory.isShowingDialog()) {
						tipsFactory.dismissLoadingDialog();
					}
				} else {
					if (tipsFactory.isShowingDialog()) {
						tipsFactory.dismissLoadingDialog();
					}
					Toast.makeText(BoardArticleListActivity.this,
							b.getString("resultDesc"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				// The dialog is closed at once here because no follow-up fetch happens.
				if (tipsFactory.isShowingDialog()) {
					tipsFactory.dismissLoadingDialog();
				}
				Bundle cancelFav = (Bundle) msg.obj;
				if (cancelFav.getString("resultCode").equals("1")) {
					isFav = false;
					favIv.setImageResource(R.drawable.fav);
					Toast.makeText(BoardArticleListActivity.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
				} else if (cancelFav.getString("resultCode").equals("100")) {
					Intent i = new Intent(BoardArticleListActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardArticleListActivity.this,
							cancelFav.getString("resultDesc"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_fragment_board_article_list);
		setBehindContentView(R.layout.menu);
		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		b = getIntent().getExtras();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		datas = new ArrayList<ArticleBean>();
		topArticledatas = new ArrayList<ArticleBean>();

		initView();
		startPos = 1;

	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK to the caller on every back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void initView() {
		// Reads the extras into fields that the menu and the favorite runnables use later.
		boardId = b.getInt("boardID");
		name = b.getString("boardName");
		enName = b.getString("boardNameEn");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(name);
		mToolbar.setSubtitle(enName);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);
		list = (PullListView) findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		findViewById(R.id.boardDetail).setOnClickListener(this);
		findViewById(R.id.essence).setOnClickListener(this);
		findViewById(R.id.fav_real).setOnClickListener(this);
		findViewById(R.id.hidden_top_article).setOnClickListener(this);
		favIv = (ImageView) findViewById(R.id.board_menu_cancel_fav_image);
		favIv.setOnClickListener(this);
		fav = (ImageView) findViewById(R.id.board_menu_fav1_image);
		switchHiddenTop = (SwitchCompat) findViewById(R.id.switch_hide_top_article);
		// Checking the switch removes sticky rows from datas in place. Unchecking cannot bring
		// them back locally, so it reloads from the server.
		switchHiddenTop
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Because of this guard, the initial setChecked(true) below does
							// nothing when the flag is already true. That call runs before any
							// adapter exists.
							if (!StaticString.hiddenTopAirticle) {
								StaticString.hiddenTopAirticle = true;
								switchHiddenTop.setChecked(true);
								adapter.setHiddenTopAirticle(true);
								Iterator<ArticleBean> iterator = datas
										.iterator();
								while (iterator.hasNext()) {
									if (iterator.next().isSticked()) {
										iterator.remove();
									}
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							StaticString.hiddenTopAirticle = false;
							switchHiddenTop.setChecked(false);
							adapter.setHiddenTopAirticle(false);
							// Removed sticky rows cannot be restored locally, so the list is
							// fetched again from offset 1, as a pull does.
							onRefresh();
							adapter.notifyDataSetChanged();
						}
					}
				});
		// Makes the switch match the shared StaticString flag, which the loader also reads.
		if (StaticString.hiddenTopAirticle == false) {
			switchHiddenTop.setChecked(false);
		} else {
			switchHiddenTop.setChecked(true);
		}
	}

	@Override
	public void onResume() {
		// Board details are fetched on every resume, so favorite changes made on other screens
		// show up here.
		if (isFirst) {
			refreshDatas(startPos);
			isFirst = false;
		}
		new Thread(new GetBoardDetailRunnable()).start();
		super.onResume();
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_post_article:
				Intent intent1 = new Intent(BoardArticleListActivity.this,
						NewPostingActivity.class);
				intent1.putExtra("boardID", boardId);
				intent1.putExtra("boardName", name);
				intent1.putExtra("boardNameEn", enName);
				intent1.putExtra("flag", 2);
				startActivity(intent1);
				break;
			case R.id.menu_slidemenu:
				menu.toggle();
				// Resets the favorite icon from isFav each time the menu is opened.
				if (isFav) {
					favIv.setImageDrawable(getResources().getDrawable(
							R.drawable.fav1));
				} else {
					favIv.setImageDrawable(getResources().getDrawable(
							R.drawable.fav));
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * The offset passed here is captured by the runnable. loadArticleList, however, checks the
	 * field startPos.
	 */
	private void refreshDatas(int startPos) {
		tipsFactory.showLoadingDialog(this);
		getBoardArticleListThread = new Thread(new GetBoardArticleListRunnale(
				startPos));
		getBoardArticleListThread.start();
	}

	/**
	 * Runs on the UI thread. It ends both the pull-down and bottom loading states before merging
	 * the page.
	 */
	private void loadArticleList(Message msg) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// On a fresh load (offset 1), the old rows are dropped. Later pages are appended.
		if (startPos == 1) {
			datas.clear();
		}
		List<ArticleBean> temp = (List<ArticleBean>) msg.obj;
		Iterator<ArticleBean> iterator = temp.iterator();
		while (iterator.hasNext()) {
			ArticleBean articleBean = iterator.next();
			datas.add(articleBean);
		}
		// The second pass collects sticky rows for the adapter. When hiding is on, the loader has
		// already removed them, so none are added.
		iterator = temp.iterator();
		while (iterator.hasNext()) {
			ArticleBean articleBean = iterator.next();
			if (articleBean.isSticked()) {
				topArticledatas.add(articleBean);
			}
		}
		// The adapter is created only when the first page arrives. Later pages are handed to the
		// same adapter.
		if (adapter == null) {
			adapter = new BoardArticleListAdapter(this, datas,
					StaticString.hiddenTopAirticle, topArticledatas);
			list.setAdapter(adapter);
		} else {
			adapter.refreshDatas(datas);
		}
		// When noMoreData is set, the end footer is shown. Otherwise the loading footer is reset
		// so the next page can be requested.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}
	}

	class GetBoardArticleListRunnale implements Runnable {
		int startPos;

		public GetBoardArticleListRunnale(int pos) {
			startPos = pos;
		}

		/**
		 * Runs off the UI thread. The page size is checked before sticky articles, when hidden,
		 * are removed.
		 */
		public void run() {
			List<ArticleBean> temp = datasFactory.loadBoardArticleList(
					b.getInt("boardID"), startPos, PAGE_SIZE);
			// A page shorter than PAGE_SIZE is the board's last.
			if (temp.size() < PAGE_SIZE) {
				noMoreData = true;
			}
			// Filtering happens after the length check. For example, a page of 20 rows with 3
			// sticky ones shows 17 rows but still leaves noMoreData false.
			if (StaticString.hiddenTopAirticle == true) {
				Iterator<ArticleBean> iterator = temp.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().isSticked()) {
						iterator.remove();
					}
				}
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	class GetBoardDetailRunnable implements Runnable {
		@Override
		public void run() {
			// Board details are looked up by English name. The article list is looked up by
			// numeric id.
			BoardBean board = datasFactory.getBoardDetail(enName);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = board;
			handler1.sendMessage(msg);
		}
	}

	@Override
	public void onRefresh() {
		// A pull resets the end-of-data state and the offset, so the list restarts from page 1.
		if (noMoreData == true) {
			list.removeEndFoot();
			noMoreData = false;
		}
		startPos = 1;
		refreshDatas(startPos);
	}

	@Override
	public void onScrollEnd() {
		// When the list reports it is loading at the bottom, the next offset is requested, for
		// example 21 after 1. The footer click below does the same step by hand, and its listener
		// is set again on each scroll end.
		if (list.isBottomLoading) {
			startPos += PAGE_SIZE;
			refreshDatas(startPos);
		}
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				startPos += PAGE_SIZE;
				refreshDatas(startPos);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boardDetail:
			Intent i = new Intent(this, BoardDetail.class);
			i.putExtra("boardNameEn", enName);
			i.putExtra("boardId", boardId);
			i.putExtra("boardName", name);
			startActivity(i);
			menu.toggle();
			break;
		case R.id.essence:
			Intent intent = new Intent(BoardArticleListActivity.this,
					JinghuaActivity.class);
			intent.putExtra("boardID", boardId);
			intent.putExtra("boardName", name);
			intent.putExtra("boardNameEn", enName);
			startActivity(intent);
			break;
		case R.id.fav_real:
			// Both favorite views share this flow. Logged-out users go to login; logged-in users
			// add or remove the favorite according to isFav.
			if (StaticString.isLogin == false) {
				Intent favIntent = new Intent(BoardArticleListActivity.this,
						LoginActivity.class);
				favIntent.putExtra("postcontent", 12345);
				startActivity(favIntent);
			} else {
				tipsFactory.showLoadingDialog(this);
				if (!isFav) {
					// The board id is sent as a string, and the English name is used as both the
					// title and the description.
					new Thread(new FavoriteRunnable(boardId + "", enName,
							enName)).start();
				} else {
					new Thread(new DeleteFavoriteRunnable(favId)).start();
				}
			}
			break;

		case R.id.board_menu_cancel_fav_image:
			if (StaticString.isLogin == false) {
				Intent favIntent = new Intent(BoardArticleListActivity.this,
						LoginActivity.class);
				favIntent.putExtra("postcontent", 12345);
				startActivity(favIntent);
			} else {
				tipsFactory.showLoadingDialog(this);
				if (!isFav) {
					new Thread(new FavoriteRunnable(boardId + "", enName,
							enName)).start();
				} else {
					new Thread(new DeleteFavoriteRunnable(favId)).start();
				}
			}
			break;
		case R.id.hidden_top_article:
			// Toggling fires the switch listener, which does the hiding or the reload.
			switchHiddenTop.toggle();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_board_article_list_activity,
				menu);
		return true;
	}

	/**
	 * Posts the add-favorite result to handler1 as what 2. The bundle carries the resultCode and
	 * resultDesc that the handler reads.
	 */
	public class FavoriteRunnable implements Runnable {
		String favDesc;
		String favTitle;
		String boardid;

		public FavoriteRunnable(String id, String title, String desc) {
			boardid = id;
			favTitle = title;
			favDesc = desc;
		}

		@Override
		public void run() {
			Bundle bundle = datasFactory.favorite("7", boardid, "", favTitle,
					favDesc);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = bundle;
			handler1.sendMessage(msg);
		}
	}

	/**
	 * Posts the remove-favorite result to handler1 as what 3.
	 */
	public class DeleteFavoriteRunnable implements Runnable {
		String favId;

		public DeleteFavoriteRunnable(String id) {
			favId = id;
		}

		public void run() {
			Bundle bundle = datasFactory.deleteFavoriteNew("1005", favId);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = bundle;
			handler1.sendMessage(msg);
		}
	}
}
