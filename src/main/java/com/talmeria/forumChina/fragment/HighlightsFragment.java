/*
 * Shows one tab of highlighted articles in a pull-to-refresh list and keeps an SQLite copy of it
 * for offline use. onCreate turns the tab position from the arguments into a group id and a cache
 * key, REQTYPE_LIST. When the network is up, a worker thread loads the articles and handler passes
 * them to loadNewsDatas, which replaces this key's cached rows and shows the list. When it is
 * down, selectArticleList reads the cached rows into sqlListData and the NO_NET message shows
 * them. A pull, or a resume more than 30 minutes after the last load, reloads.
 */
package com.talmeria.forumChina.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.forumChina.adapter.HotTopicAdapter;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class HighlightsFragment extends Fragment implements PullListView.OnRefreshListener {

	protected DatasFactory datasFactory;
	private int groupId;
	private PullListView list;
	private HotTopicAdapter adapter = null;
	private List<ArticleBean> data = null;
	protected Thread getNewsThread = null;
	/**
	 * Cache key for this tab, matched against the req_type column when rows are written, deleted
	 * and read.
	 */
	private String REQTYPE_LIST;
	/**
	 * Request type sent with groupId to loadHighlights; it is the same for every tab.
	 */
	private String reqTypeForList = "0402";
	/**
	 * Next order_id for cached rows; onRefresh resets it to 0 so a new batch is numbered from the
	 * start.
	 */
	private int listOrderId = 0;
	private DBUtil dbUtil;
	private List<ArticleBean> sqlListData;
	/**
	 * Time of the last load started from onCreateView or onResume, compared with the current time
	 * at each resume.
	 */
	private long loadAgainTime;
	private long nowTime;

	private TipsFactory tipsFactory;

	private static final String tag = "HighlightsFragment";

	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int NO_NET = 3;
	private static final String[] REQTYPE_LISTS = { "1301", "1302", "1303",
			"1304", "1305", "1306", "1307", "1308", "1309", "1310", "1311",
			"1312" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arg = getArguments();
		// Without arguments the first group is used; otherwise position 0 maps to group 1,
		// position 1 to group 2, and so on.
		groupId = arg != null ? (arg.getInt("position", 0) + 1) : 1;
		// Group 12 is served as group 13
		if (groupId == 12) {
			groupId = 13;
		}
		// The cache key index is the group id minus one. Position 0 gives index 0. Position 11
		// becomes group 13 and gives 12, which setListParam folds back to 11. Positions 0 to 12
		// give an index inside REQTYPE_LISTS.
		setListParam(groupId - 1);
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
		this.data = new ArrayList<ArticleBean>();
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article2, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setDividerHeight(0);
		// The tab shown again gives this fragment a new list, which gets an adapter of its own.
		adapter = null;
		tipsFactory.showLoadingDialog(getActivity());
		loadAgainTime = System.currentTimeMillis();
		refreshDatas(groupId);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		nowTime = System.currentTimeMillis();

		// 30 * 60 * 1000 is 1,800,000 ms; a resume 31 minutes after the last load shows the list's
		// loading state, reloads and restarts the timer.
		if (nowTime - loadAgainTime > 30 * 60 * 1000) {
			// 大于30分钟刷新数据
			list.loading();
			onRefresh();
			loadAgainTime = nowTime;
		}
	}

	private void setListParam(int id) {
		if (id == 12) {
			id = 11;
		}
		REQTYPE_LIST = REQTYPE_LISTS[id];
		Log.e(tag, "setListParam--->id--->" + id + " , reqTypeForList--->"
				+ reqTypeForList + " , REQTYPE_LIST--->" + REQTYPE_LIST);
	}

	protected void refreshDatas(int page) {
		// Offline, the cache is read here on the calling thread before NO_NET is posted, so
		// sqlListData is already filled when the handler runs.
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			selectArticleList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			getNewsThread = new Thread(new GetNewsRunnable());
			getNewsThread.start();
		}
	}

	public class GetNewsRunnable implements Runnable {
		@Override
		public void run() {
			List<ArticleBean> temp = datasFactory.loadHighlights(reqTypeForList,
					groupId);
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Handles messages on the thread that built the fragment, so the list view and adapter are
	 * only changed there.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_ARTICLE_LIST:
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case NO_NET:
				// A copy is passed because loadSqlNewsDatas clears sqlListData before adding its
				// argument; passing sqlListData itself would leave it empty.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				loadSqlNewsDatas(list);
				break;
			}
		}
	};

	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		this.list.onRefreshComplete();
		// The old rows for this key are deleted before the new ones are inserted, so the cache
		// holds exactly the last list loaded online.
		data.clear();
		dbUtil.deleteArticle("article_list", "req_type = ?",
				new String[] { REQTYPE_LIST });
		List<ArticleBean> temp = articleBeans;
		for (ArticleBean articleBean : temp) {

			insertArticleList(articleBean);
			data.add(articleBean);
		}
		if (adapter == null) {
			// The first adapter is built over data itself; later loads refill that same list and
			// hand it to refresh.
			adapter = new HotTopicAdapter(getActivity(), data);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		tipsFactory.dismissLoadingDialog();
	}

	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		this.list.onRefreshComplete();
		sqlListData.clear();
		List<ArticleBean> temp = articleBeans;
		for (ArticleBean articleBean : temp) {
			sqlListData.add(articleBean);
		}
		// The first adapter is built over sqlListData. Later calls set the adapter on the list
		// again and refresh it with a copy.
		if (adapter == null) {
			adapter = new HotTopicAdapter(getActivity(), sqlListData);
			this.list.setAdapter(adapter);
		} else {
			this.list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		tipsFactory.dismissLoadingDialog();
	}

	private void insertArticleList(ArticleBean articleBean) {
		// Starting from 0, the stored ids go 0, 2, 4 and so on. The first row stores 0 and the
		// counter moves to 1; the next row bumps it to 2 before storing and to 3 after. The ids
		// only need to rise, since reading orders by order_id.
		if (listOrderId != 0) {
			listOrderId++;
		}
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
		// Picture URLs are joined with commas and no trailing comma, so a and b become a,b. An
		// empty list stores an empty string, which selectArticleList reads back as an empty list.
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != (imgList.size() - 1)) {
				imgListString += imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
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

	private void selectArticleList() {
		if (sqlListData.size() > 0) {
			sqlListData.clear();
		}
		// Rows come back in insertion order through order_id, filtered to this tab's key.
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
			// The combined text is the reply count, a slash, then the read count, e.g. 3/120.
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			ArrayList<String> imgList = new ArrayList<String>();
			// Only a non-empty stored string is split on commas; splitting an empty one would give
			// a single blank entry instead of an empty picture list.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list")).toString()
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

	@Override
	public void onRefresh() {
		// Resets the numbering because loadNewsDatas deletes this key's rows before inserting the
		// new batch.
		listOrderId = 0;
		refreshDatas(this.groupId);
	}
}
