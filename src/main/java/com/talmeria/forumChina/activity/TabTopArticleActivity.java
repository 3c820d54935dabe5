/*
 * Shows a paged, pull-to-refresh list of stuck forum posts under a header picture pager, and a
 * toolbar that opens search and a code scanner. onResume starts the loading. refreshData either
 * starts two worker threads that fetch a list page and the pager pictures or, when offline, reads
 * both back from the article_list table. Every result comes back to the main thread through
 * handler, whose message code decides which load method fills the adapters. Fresh network results
 * replace the cached rows, which are told apart by req_type, so a later offline load can show
 * them. The scanner opens only after a runtime camera permission check.
 */
package com.talmeria.forumChina.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.adapter.ViewPagerPicsAdapter;
import com.talmeria.main.zmit2.bbs.BoardFriendSearchActivity;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 
 * 实现功能: 置顶帖
 * 
 */

public class TabTopArticleActivity extends MBaseActivity implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {

	private final static String tag = "TopArticleActivity";

	private static final String SCREEN_NAME = "TopArticleList";

	/**
	 * Message codes dispatched by handler on the main thread.
	 */
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;

	/**
	 * Values written to the req_type column of article_list that keep cached list rows and cached
	 * pager rows apart; every delete and select in this class filters on them.
	 */
	private final static String REQTYPE_LIST = "1101";
	private final static String REQTYPE_VIEW_PAGER = "1100";

	/**
	 * Request type handed to DatasFactory.loadStickArticles for each list page.
	 */
	private final static String TOP_ARTICLE_REQTYPE = "0101";
	private final static String VIEW_PAGER_PIC_REQTYPE = "100011";

	private final static int PAGE_SIZE = 40;
	private final static int PIC_COUNT = 3;
	/**
	 * Current list page. 0 means the next result replaces data and the cached list rows, while
	 * higher values append. It is incremented before a next-page fetch starts, so it already names
	 * the page being fetched when that result arrives.
	 */
	private int page = 0;
	/**
	 * Set by the list worker thread when a page comes back empty and read on the main thread to
	 * choose the end footer; onRefresh clears it.
	 */
	private boolean noMoreData = false;

	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private DBUtil dbUtil;

	private PullListView list;
	private TextView tv_title;
	private LinearLayout search;
	private ImageView jiaye;
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	/**
	 * data holds network list items and picsData holds network pager items, which the pager worker
	 * thread replaces. sqlListData and sqlPicData hold rows read back from the database for
	 * offline display.
	 */
	private List<ArticleBean> data;
	private List<ArticleBean> picsData;
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;
	private List<View> dots;
	private TopArticleAdapter adapter;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	/**
	 * Header holding the picture pager, inflated by loadPicViewPager and added to the list only
	 * when the list adapter is first created.
	 */
	private View headView;
	private Thread getTopArticleThread = null;
	private Thread getViewPagerPicsThread = null;
	/**
	 * Last selected pager page; reset to 0 when fresh pictures are bound.
	 */
	private int currentItem = 0;

	/**
	 * Next order_id values for cached list rows and cached pager rows; onRefresh resets both to 0.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

	/**
	 * loadAgainTime is when the list was last loaded, used for the half-hour check in onResume;
	 * loadAgain is false only until the first onResume finishes.
	 */
	private long loadAgainTime, nowTime;
	private boolean loadAgain;

	private Toolbar mToolbar;
	private ImageButton toolbarMenu;
	private View mLayout;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 0;

	private MenuPopupWindow menuPopupWindow;

	/**
	 * Created on the main thread with the default constructor, so it handles messages on that
	 * thread's looper and worker results reach views only from the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<ArticleBean> articeList;
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:
				viewPager.setCurrentItem(currentItem);
				break;
			case LOAD_ARTICLE_LIST:
				// The cast requires loadStickArticles to return an ArrayList.
				articeList = (ArrayList<ArticleBean>) msg.obj;
				loadStickArticlesDatas(articeList);
				break;
			case LOAD_VIEW_PAGER:
				// When the fetch returned nothing, picsData keeps its earlier contents, which are
				// then rebuilt and cached again; if it was empty before too, the pager and its
				// cached rows are left as they were.
				if (picsData.size() > 0) {
					// 当存在新的图片新闻则删除该数据库表中之前的图片新闻数据
					dbUtil.deleteArticle("article_list",
							"req_type = ?", new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
					viewPager.setCurrentItem(0);
				}
				break;
			case NO_NET:
				// A copy is handed over because loadSqlArticleListDatas clears sqlListData before
				// refilling it from its argument; passing sqlListData itself would leave it empty.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				loadSqlArticleListDatas(list);
				// Uses whatever sqlPicData holds. refreshArticleList does not reread it, so on
				// that path it keeps the rows from an earlier offline read or stays empty.
				loadSqlPicsData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toolbar item handler: menu_richscan opens the scanner after a permission check, and
	 * menu_search opens search.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()){
				case R.id.menu_richscan:
					// Without the camera permission the request flow runs instead, and the scanner
					// opens later from onRequestPermissionsResult if the permission is granted.
					if (ActivityCompat.checkSelfPermission(TabTopArticleActivity.this,
							Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {
						/** 拍照需要申请访问摄像头权限 */
						requestCameraPermission();
					} else {
						Log.i(tag, "CAMERA permission has already been granted. Displaying camera preview.");
						richscan();
					}
					break;
				case R.id.menu_search:
					search();
					break;
				default:
					break;
			}
			// Returns true for every item, including unhandled ones.
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_fragment_top_article);
		initView();
		initData();
	}

	private void initView() {
		mLayout = findViewById(R.id.rootview);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.home_page);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TabTopArticleActivity.this,JiaYeActivity.class);
				StaticString.myStartActivity(intent, TabTopArticleActivity.this, false);
			}
		});
		mToolbar.setOnMenuItemClickListener(onMenuItemClick);

		// Separate title-bar button that opens MenuPopupWindow, which offers the same scan and
		// search actions as the toolbar menu.
		toolbarMenu = (ImageButton) findViewById(R.id.toolbar_title_menu);
		toolbarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initMenuPopupWindow();
			}
		});

		list = (PullListView) findViewById(R.id.lv_list);
		// This activity handles both pull-to-refresh, in onRefresh, and reaching the list end, in
		// onScrollEnd.
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		list.setCacheColorHint(getResources().getColor(R.color.white));
	}

	/** 弹出ActionBar的Action Item的PopWindow */
	private void initMenuPopupWindow() {
		// A new window is built on every click and shown below the button, shifted 13 px to the
		// right.
		menuPopupWindow = new MenuPopupWindow(this);
		if (menuPopupWindow != null && !menuPopupWindow.isShowing()) {
			menuPopupWindow.showAsDropDown(toolbarMenu, 13, 0);
		}
	}

	private void initData() {
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		dbUtil = AppApplication.getApp().getDBUtil();
		data = new ArrayList<ArticleBean>();
		picsData = new ArrayList<ArticleBean>();
		sqlListData = new ArrayList<ArticleBean>();
		sqlPicData = new ArrayList<ArticleBean>();
		// Starts the half-hour reload timer at creation.
		loadAgainTime = System.currentTimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The loading dialog is dismissed when list data is bound, or right away when no reload is
		// due.
		tipsFactory.showLoadingDialog(this);
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		// The first resume loads the pager and page 0 in full. Later resumes reload only after
		// 1800000 ms (30 × 60 × 1000, half an hour), and then fetch only the list over the
		// network, from its first page.
		if (!loadAgain) {
			// The header must be inflated before refreshData, because the first list result
			// attaches it to the list.
			loadPicViewPager();
			refreshData(page);
		} else {
			nowTime = System.currentTimeMillis();
			if (nowTime - loadAgainTime > 1800000) {
				// 若上次加载置顶帖的时间已经超出半个小时则重新加载帖子
				list.loading();
				// Only the list is fetched again, from page 0, so its result clears data and the
				// cached list rows; when online, the pager keeps its pictures.
				refreshArticleList(page = 0);
				loadAgainTime = nowTime;
			} else {
				tipsFactory.dismissLoadingDialog();
			}
		}
		loadAgain = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * The page parameter shadows the field; callers pass the field's value after updating it.
	 */
	private void refreshData(int page) {
		if (!StaticString.isNetworkConnected(this)) {
			Toast toast = Toast.makeText(this, "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// 加载数据库的帖子和置顶帖
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			// Online, the list request and the pager request run on separate threads, finish in
			// either order and each post their own message.
			getTopArticleThread = new Thread(new GetTopArticleRunnable(page));
			getTopArticleThread.start();
			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable());
			getViewPagerPicsThread.start();
		}
	}

	private void refreshArticleList(int page) {
		if (!StaticString.isNetworkConnected(this)) {
			Toast toast = Toast.makeText(this, "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// 加载数据库的帖子
			selectArticleList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			getTopArticleThread = new Thread(new GetTopArticleRunnable(page));
			// Unlike refreshData, starts only the list thread.
			getTopArticleThread.start();
		}
	}

	// 置顶帖
	private void loadStickArticlesDatas(ArrayList<ArticleBean> articleBeans) {
		// Stops both refresh indicators and drops the end footer before the footer is chosen again
		// below.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		// Page 0 is a fresh load that replaces the in-memory items and the cached list rows; later
		// pages append to both.
		if (page == 0) {
			data.clear();
			// 刷新置顶帖时删除该数据库表中之前的置顶帖数据
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		for (ArticleBean articleBean : articleBeans) {
			// article_list has no column for the picture row's image: only the plain rows are cached.
			if (articleBean.getImgUrl() == null) {
				insertArticleList(articleBean);
			}
			// Every item is shown, whether or not it was cached.
			data.add(articleBean);
		}
		// addHeaderView runs only when the adapter is first created and before setAdapter, so the
		// header is added once.
		if (adapter == null) {
			adapter = new TopArticleAdapter(this, data);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		// Example: if page 3 returned no items, noMoreData is already true when this runs, so the
		// end footer replaces the load-more footer.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	// 加载置顶帖数据库中的帖子
	private void loadSqlArticleListDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		sqlListData.clear();
		for (int i = 0; i < articleBeans.size(); i++) {
			sqlListData.add(articleBeans.get(i));
		}
		// On the first call the adapter is built on sqlListData itself; later calls give it a
		// fresh copy.
		if (adapter == null) {
			adapter = new TopArticleAdapter(this, sqlListData);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			// The adapter is set on the list again before the cached items are shown.
			list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		// Offline there is no paging, so the end footer is always shown.
		list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	// 将置顶帖数据插入数据库
	private void insertArticleList(ArticleBean articleBean) {
		// Order ids skip a value after the first row: starting from 0, successive calls store 0,
		// 2, 4, 6 and so on. Only their rising order matters, because reads sort by order_id.
		if (listOrderId != 0)
			listOrderId++;
		String boardId = articleBean.getBoardId();
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
		// A null picture list is stored as the empty string.
		if (imgList != null) {
			// 将置顶帖图片链接字符串列表转化成字符串以便插入数据库

			for (int i = 0; i < imgList.size(); i++) {
				// Joins the links with commas and no trailing comma, so a, b, c becomes "a,b,c";
				// selectArticleList splits it back.
				if (i != imgList.size() - 1) {
					imgListString = imgListString + imgList.get(i) + ",";
				} else {
					imgListString = imgListString + imgList.get(i);
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		values.put("req_type", REQTYPE_LIST);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);
		dbUtil.insertArticleList(values);
		listOrderId++;
	}

	// 将置顶帖图片新闻数据插入数据库
	private void insertPicList(ArticleBean articleBean) {
		// Numbers rows the same way as insertArticleList, on its own counter: 0, 2, 4 and so on.
		if (viewPagerOrderId != 0)
			viewPagerOrderId++;
		String boardId = articleBean.getBoardId();
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
		// 将置顶帖图片链接字符串列表转化成字符串以便插入数据库
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString = imgListString + imgList.get(i);
			}
		}
		ContentValues values = new ContentValues();
		values.put("order_id", viewPagerOrderId);
		values.put("req_type", REQTYPE_VIEW_PAGER);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);
		dbUtil.insertArticleList(values);
		viewPagerOrderId++;
	}

	// 从数据库中读取置顶帖数据
	private void selectArticleList() {
		// Rebuilds sqlListData from scratch in stored order_id order.
		if (sqlListData.size() > 0)
			sqlListData.clear();
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil.selectArticle(sql,
				new String[] { REQTYPE_LIST });
		while (cursor.moveToNext()) {
			ArticleBean articleBean = new ArticleBean();
			articleBean.setOrderId(cursor.getInt(cursor
					.getColumnIndex("order_id")));
			articleBean.setBoardId(cursor.getString(cursor
					.getColumnIndex("board_id")));
			articleBean.setBoardName(cursor.getString(cursor
					.getColumnIndex("boards_name")));
			articleBean.setBoardNameEn(cursor.getString(cursor
					.getColumnIndex("boards_name_en")));
			articleBean.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_id")));
			articleBean.setArticleId(cursor.getString(cursor
					.getColumnIndex("article_id")));
			articleBean.setWriter(cursor.getString(cursor
					.getColumnIndex("author")));
			articleBean.setPostTime(cursor.getString(cursor
					.getColumnIndex("posttime")));
			articleBean.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			// Built as reply count, slash, read count: reply_num 5 and read_num 120 give "5/120".
			articleBean
					.setReplyAndReading(cursor.getString(cursor
							.getColumnIndex("reply_num"))
							+ "/"
							+ cursor.getString(cursor
									.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));

			// 读取数据库字符串后将字符串转化为数组链接列表
			ArrayList<String> imgList = new ArrayList<String>();
			// Rows written by this class always hold a string, empty when there were no pictures.
			// The length check matters because splitting "" yields one empty entry rather than an
			// empty array.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String str_imgList = cursor.getString(
						cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor.getString(
						cursor.getColumnIndex("img_list")).toString()
						.split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);
			sqlListData.add(articleBean);
		}
		cursor.close();
	}

	// 从数据库中读取置顶帖图片新闻数据
	private void selectPicList() {
		// Same mapping as selectArticleList, but for pager rows, into sqlPicData.
		if (sqlPicData.size() > 0)
			sqlPicData.clear();
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil.selectArticle(sql,
				new String[] { REQTYPE_VIEW_PAGER });
		while (cursor.moveToNext()) {
			ArticleBean articleBean = new ArticleBean();
			articleBean.setOrderId(cursor.getInt(cursor
					.getColumnIndex("order_id")));
			articleBean.setBoardId(cursor.getString(cursor
					.getColumnIndex("board_id")));
			articleBean.setBoardName(cursor.getString(cursor
					.getColumnIndex("boards_name")));
			articleBean.setBoardNameEn(cursor.getString(cursor
					.getColumnIndex("boards_name_en")));
			articleBean.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_id")));
			articleBean.setArticleId(cursor.getString(cursor
					.getColumnIndex("article_id")));
			articleBean.setWriter(cursor.getString(cursor
					.getColumnIndex("author")));
			articleBean.setPostTime(cursor.getString(cursor
					.getColumnIndex("posttime")));
			articleBean.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			articleBean
					.setReplyAndReading(cursor.getString(cursor
							.getColumnIndex("reply_num"))
							+ "/"
							+ cursor.getString(cursor
									.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));

			// 读取数据库字符串后将字符串转化为数组链接列表
			ArrayList<String> imgList = new ArrayList<String>();
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String str_imgList = cursor.getString(
						cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor.getString(
						cursor.getColumnIndex("img_list")).toString()
						.split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);
			sqlPicData.add(articleBean);
		}
		cursor.close();
	}

	private void loadPicViewPager() {
		// Inflated without a parent; it is attached later as the list header.
		headView = LayoutInflater.from(this).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// The height keeps a 16:9 ratio to the screen width and divides first: a width of 1080
		// gives 1080 / 16 = 67, times 9 = 603 px.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, StaticString.dmWidth / 16 * 9));
		// 添加ViewPager滑动监听事件
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadPicsData() {
		// Rebuilds the dots, one per picture, and writes each picture to the cache as it goes;
		// handler has already deleted the previous pager rows.
		dotsLayout.removeAllViews();
		currentItem = 0;
		dots = new ArrayList<View>();
		for (int i = 0; i < picsData.size(); i++) {
			insertPicList(picsData.get(i));
			View dot = new View(this);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			// Dots are 10 by 10 px with a 6 px left margin, and only the first starts focused.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(10, 10);
			p.setMargins(6, 0, 0, 0);
			dot.setLayoutParams(p);
			dotsLayout.addView(dot);
			dots.add(dot);
		}
		if (picsData.size() != 0) {
			tv_title.setText(picsData.get(0).getTitle());
		}
		// A single picture shows no dots, though dots still holds its one view for the page
		// listener.
		if (picsData.size() == 1) {
			dotsLayout.removeAllViews();
		}
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(
					TabTopArticleActivity.this, picsData);
			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	private void loadSqlPicsData() {
		// Offline counterpart of loadPicsData that builds the same dots from sqlPicData but writes
		// nothing to the database.
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();
		for (int i = 0; i < sqlPicData.size(); i++) {
			View dot = new View(this);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(10, 10);
			p.setMargins(6, 0, 0, 0);
			dot.setLayoutParams(p);
			dotsLayout.addView(dot);
			dots.add(dot);
		}
		if (sqlPicData.size() != 0) {
			tv_title.setText(sqlPicData.get(0).getTitle());
		}
		if (sqlPicData.size() == 1) {
			dotsLayout.removeAllViews();
		}
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(
					TabTopArticleActivity.this, sqlPicData);
			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			// Sets the adapter on the pager again, then refreshes it with a copy of sqlPicData.
			viewPager.setAdapter(viewPagerPicsAdapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);
			viewPagerPicsAdapter.refresh(list);
		}
	}

	// 获取置顶帖
	class GetTopArticleRunnable implements Runnable {
		/**
		 * The page is captured when the runnable is created, so later changes to the field do not
		 * affect this request.
		 */
		int page;

		public GetTopArticleRunnable(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			// Runs on the worker thread and hands the result to handler instead of touching views.
			List<ArticleBean> temp = (List<ArticleBean>) datasFactory
					.loadStickArticles(TOP_ARTICLE_REQTYPE, page);
			// An empty page marks the end of the list; the flag stays set until onRefresh.
			if (temp.size() == 0) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	// 获取viewpager
	class GetViewPagerPicsRunnable implements Runnable {

		@Override
		public void run() {
			// picsData is replaced only by a non-empty result.
			if (datasFactory.loadViewPagerPics(366).size() > 0) {
				picsData = datasFactory.loadViewPagerPics(366);
			}
			Message msg = new Message();
			// LOAD_VIEW_PAGER is posted even when nothing new was fetched.
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 0 with fresh order ids and reloads both the list and
		// the pager.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		refreshData(page);
	}

	@Override
	public void onScrollEnd() {
		Log.e("onScrollEnd", "onScrollEnd--->start");
		// When the list reports bottom loading, the next page is requested at once; with page at
		// 0, this fetches page 1, whose items append to data.
		if (list.isBottomLoading) {
			refreshData(page = page + 1);
		}
		// A click on the footer also loads the next page; the listener is set again on each scroll
		// end.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				refreshData(page = page + 1);
			}
		});
	}

	final void search() {
		Intent intent = new Intent(this, BoardFriendSearchActivity.class);
		StaticString.myStartActivity(intent, this, false);
	}

	/** 打开二维码扫描页面 */
	final void richscan() {
		Intent intent = new Intent(this,CaptureActivity.class);
		startActivity(intent);
	}

	/**
	 * Always ends in a system permission request, made either directly or from the snackbar's OK
	 * button; the outcome arrives in onRequestPermissionsResult.
	 */
	final void requestCameraPermission() {
		// Permission has not been granted and must be requested.

		Log.i(tag,"CAMERA permission has NOT been granted. Requesting permission.");

		// True after an earlier denial, in which case the snackbar explains the need and the
		// request waits for its OK button.
		if (ActivityCompat.shouldShowRequestPermissionRationale(TabTopArticleActivity.this,Manifest.permission.CAMERA)) {
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// For example if the user has previously denied the permission.
			Log.i(tag,"Displaying camera permission rationale to provide additional context.");
			Snackbar.make(mLayout, R.string.permission_camera_rationale,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat.requestPermissions(TabTopArticleActivity.this,
									new String[] { Manifest.permission.CAMERA },
									REQUEST_CAMERA);
						}
					})
					.show();
		} else {

			// Camera permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					REQUEST_CAMERA);
		}
	}

	//申请权限回调函数
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera request is handled here; every code still reaches super.
		if (requestCode == REQUEST_CAMERA) {
			// Check if the only required permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Camera permission has been granted, preview can be displayed
				richscan();
			} else {
				//Permission request was denied.
				new MaterialDialog.Builder(this)
						.title(R.string.permission_request)
						.content(R.string.permission_camera)
						.positiveText(R.string.gotoset)
						.negativeText(R.string.cancel1)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								//跳转到应用详情设置页面
								Uri packageURI = Uri.parse("package:com.talmeria.forum");
								// Opens this app's details page in the system settings so the user
								// can grant the permission there.
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * Keeps the title and the focused dot in step with the selected pager page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The source list is chosen by network state at selection time: cached rows when
			// offline and some exist, fetched pictures when online. dots must have been built from
			// that same list.
			currentItem = position;
			if (!StaticString.isNetworkConnected(TabTopArticleActivity.this)
					&& sqlPicData.size() > 0) {
				tv_title.setText(sqlPicData.get(currentItem).getTitle());
				// Leaves the old dot alone when the list now has fewer pages than the previous
				// position.
				if (oldPosition <= sqlPicData.size() - 1) {
					dots.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
				}
				dots.get(currentItem).setBackgroundResource(
						R.drawable.dot_focused);
			} else if (StaticString.isNetworkConnected(TabTopArticleActivity.this)
					&& picsData.size() > 0) {
				Log.e(tag,
						"onPageSelected--->net is ok , oldPosition--->"
								+ oldPosition + " , position--->" + position);
				tv_title.setText(picsData.get(currentItem).getTitle());
				if (oldPosition <= picsData.size() - 1) {
					dots.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
				}
				dots.get(currentItem).setBackgroundResource(
						R.drawable.dot_focused);
			}
			oldPosition = currentItem;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tab_top_article_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { // 反射调用setOptionalIconsVisible，使溢出菜单显示图标
		// Reflection on the internal MenuBuilder makes overflow items show their icons; if the
		// call fails, the error is logged and the menu opens without icons.
		if (menu != null
				&& menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(),
						"onMenuOpened...unable to set icons for overflow menu",
						e);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 工具栏弹出菜单：扫一扫和搜索
	 */
	class MenuPopupWindow extends PopupWindow {
		private View mConvertView;
		private int mWidth;
		private int mHeight;
		private ImageView img_collect_star;
		private List<PostBean> datas;

		public MenuPopupWindow(Context context) {
			calWidthAndHeight(context);
			calWidthAndHeight(context);

			mConvertView = LayoutInflater.from(context).inflate(
					R.layout.popupwindow_toobar_menu, null);
			this.setContentView(mConvertView);
			// The width follows the screen, and the height wraps the content.
			this.setWidth(mWidth);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			/** 设置可以获取焦点 */
			this.setFocusable(true);
			/** 设置弹窗可触摸 */
			this.setTouchable(true);
			/** 设置点击弹窗外部时 、窗口关闭；需要设置窗口背景 */
			this.setOutsideTouchable(true);
			this.setBackgroundDrawable(new BitmapDrawable());
			/** 点击弹窗外部时关闭弹窗 */
			this.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes only ACTION_OUTSIDE touches, which dismiss the window; other
					// touches pass on.
					boolean flag = false;

					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						dismiss();
						flag = true;
					}
					return flag;
				}
			});

			initViews(context);
		}

		public void test() {

		}

		private void calWidthAndHeight(Context mContext) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int screenWidth = outMetrics.widthPixels;
			// Example: a 1080 px wide screen gives 360 + 90 = 450 px.
			mWidth = screenWidth / 3 + screenWidth / 12; // width为屏幕宽度的5/12
			mHeight = (int) (outMetrics.heightPixels * 0.7); // height为屏幕高度的0.7
		}

		private void initViews(final Context mContext) {
			LinearLayout ll_richscan = (LinearLayout) mConvertView.findViewById(R.id.ll_richscan);
			LinearLayout ll_search = (LinearLayout) mConvertView.findViewById(R.id.ll_search);
			img_collect_star = (ImageView) mConvertView.findViewById(R.id.img_collect_star);

			ll_richscan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same permission path as the toolbar scan item; the window is dismissed in
					// either case.
					if (ActivityCompat.checkSelfPermission(TabTopArticleActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestCameraPermission();//**拍照需要申请访问摄像头权限*//*
					} else {
						Log.i(tag,"CAMERA permission has already been granted. Displaying camera preview.");
						richscan();
					}
					dismiss();
				}
			});
			ll_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					search();
					dismiss();
				}
			});

		}

	}
}
