/*
 * Shows the user's favourited discussion boards in a pull-to-refresh list, fetched 50 at a time.
 * Worker threads run loadData, which fetches one page through LogicProxy, parses it into BoardBean
 * objects and works out the page count and end flag. It then posts a message whose what code tells
 * the UI-thread handler how to apply the page: 0 for the first load, 2 for a pull refresh, 3 for
 * the next page, 1 for a failure and 7 to log in again. The shared flags isDownRefreshing and
 * isLoadMore stop a refresh and a next-page load from running together. Deleting a favourite goes
 * through a confirmation on message 4, a worker thread, and then message 9 on success or 8 on
 * failure.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.jiaye.MyBoardBeanAdapter;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycollectionTaolunArea extends MBaseActivity implements PullListView.OnRefreshListener, PullListView.OnScrollEndListener{
	private Toolbar mToolbar;
	private TipsFactory tipsFactory;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;// 存放jonArray
	private WSError mWSError = null;
	private MyBoardBeanAdapter myArticleAdapter = null;
	/**
	 * Every board shown so far, sorted by paixu after each change; the adapter is handed this
	 * list.
	 */
	private ArrayList<BoardBean> articleListTaolun2;// 保存全部的对象
	/**
	 * Holds only the page parsed by the latest loadData call; a fresh list is made per call, so a
	 * list already posted to the handler is not refilled by the next load.
	 */
	private ArrayList<BoardBean> articleListTaolun2More;
	/**
	 * Set by loadData when the current page is the last one or came back empty; it blocks
	 * onScrollEnd and picks the end footer over the loading footer.
	 */
	private boolean isEnd;
	private boolean isLoadMore;
	private ProgressDialog d = null;

	private PullListView list;
	private boolean isDownRefreshing = false;
	private static final int PAGE_SIZE = 50;

	private TextView tv_noreply;// 没有内容显示
	private int pageTotal = -1;// 总页码
	private int currentPage = 1;// 默认请求的页码
	/**
	 * Page number before the last change, restored by message 1 so a failed page is requested
	 * again on the next scroll.
	 */
	private int preCurrentPage = 1;
	private ImageView titleBack;
	private Button titleRight;
	private boolean isok = false;
	private boolean isloginagain = false;
	private String failDesc = "fail";
	private Thread getTopArticleThread =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taolunarea);
		setNeedBackGesture(true);

		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);
		d = new ProgressDialog(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		// Listens for the login screen's return broadcast; unregistered in onDestroy.
		registerReceiver(reciver, intentFilter);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("我的讨论区");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		tv_noreply = (TextView) findViewById(R.id.tv_noreply);
		list = (PullListView) findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		articleListTaolun2 = new ArrayList<BoardBean>();
		// The first load runs off the UI thread because loadData makes a network call; neither
		// flag is set yet, so its result arrives as message 0.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
	}

	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(1);
		}
	}

	private final MyBroadcastReciver reciver = new MyBroadcastReciver();

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onPause");
		isfanhui = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void createAdapter() {
		myArticleAdapter = new MyBoardBeanAdapter(this, articleListTaolun2,
				handler);
	}


	/**
	 * Built during construction on the UI thread, so it runs there; worker threads post results
	 * here instead of touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					articleListTaolun2.addAll((List<BoardBean>) msg.obj);
					if (isEnd) {
						// An empty first page hides the list and shows the "no content" text.
						if (currentPage == 1 && articleListTaolun2More.size() == 0) {
							list.setVisibility(View.GONE);
							tv_noreply.setVisibility(View.VISIBLE);
							list.removeEndFoot();
						} else if (currentPage > 1) {
							tv_noreply.setVisibility(View.GONE);
							list.addEndFoot();
						} else if (currentPage == 1 && articleListTaolun2More.size() > 0) {
							tv_noreply.setVisibility(View.GONE);
							list.addEndFoot();
						}
					} else {
						list.addFoot();
					}
				// The whole list is sorted again after each append, so boards from later pages mix
				// into alphabetical order instead of trailing.
				paixu();
				// The adapter is made lazily on the first page that arrives; later pages only swap
				// its data.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				} else {
					myArticleAdapter.setData(articleListTaolun2);
					myArticleAdapter.notifyDataSetChanged();
				}
				isok = true;
				list.footerLoadfinished();
				list.addFoot();
				break;
			case 1:
				// Failure: roll the page back so the same page is fetched next time, and end
				// whichever refresh or load-more was running.
				currentPage = preCurrentPage;
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
					list.addEndFoot();
				}
				if (isDownRefreshing){
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;
				mWSError = null;
				break;
			case 2:
				// A pull refresh replaces everything with page 1.
				articleListTaolun2.clear();
				articleListTaolun2.addAll((List<BoardBean>) msg.obj);
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				paixu();
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				if (articleListTaolun2.size() == 0) {
					list.setVisibility(View.GONE);
					tv_noreply.setVisibility(View.VISIBLE);
					list.removeEndFoot();
				}
				isDownRefreshing = false;
				break;
			case 3:
				// Next page: append, and drop the loading footer if this was the last page.
				articleListTaolun2.addAll((List<BoardBean>) msg.obj);
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				}
				paixu();
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				list.onUpRefreshComplete();
				isLoadMore = false;
				list.footerLoadfinished();
				list.addFoot();
				break;
			case 4:
				int position = (Integer) msg.obj;
				// The tapped board is kept in boardB so the delete thread and message 9 can both
				// reach it.
				boardB = articleListTaolun2.get(position);
				new AlertDialog.Builder(MycollectionTaolunArea.this)
						.setIcon(R.drawable.title).setTitle("确定要删除该收藏吗？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								deleteThisArticle();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						})
						.create().show();
				break;
			case 7:
				list.onRefreshComplete();
				isDownRefreshing = false;
				goToLogin();
				break;
			case 8:
				StaticString.closeDialog(d);
				new AlertDialog.Builder(MycollectionTaolunArea.this)
				.setIcon(R.drawable.title).setTitle(failDesc)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 9:
				StaticString.closeDialog(d);
				// Removes the same object the delete request was built from, then shows the empty
				// state if nothing is left.
				articleListTaolun2.remove(boardB);
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				if (articleListTaolun2.size() == 0) {
					list.setVisibility(View.GONE);
					tv_noreply.setVisibility(View.VISIBLE);
					list.removeEndFoot();
				}
				break;
			case 5:
				int position2 = (Integer) msg.obj;
				// Opens the chosen board's article list, passing its ID and both names.
				boardB = articleListTaolun2.get(position2);
				Intent articleList = new Intent();
				articleList.setClass(MycollectionTaolunArea.this, BoardArticleListActivity.class);
				articleList.putExtra("boardID", boardB.getBoardID());
				articleList.putExtra("boardName", boardB.getBoardNameCh());
				articleList.putExtra("boardNameEn", boardB.getBoardNameEn());
				articleList.putExtra("postAticleFlag", true);
				StaticString.myStartActivity(articleList, MycollectionTaolunArea.this, false);
			default:
				break;
			}
		}
	};

	/**
	 * Selection sort by English board name, ignoring case: each pass starts from the current first
	 * element, keeps any later one that compares smaller, moves it to arttt and removes it from
	 * the source. For "b", "A", "c" the passes pick "A", then "b", then "c". Because the
	 * comparison is strict, the earlier of two equal names is taken first.
	 */
	private void paixu(){
		ArrayList<BoardBean> arttt = new ArrayList<BoardBean>();
		int size =articleListTaolun2.size();
		for(int i=0;i<size;i++){
			BoardBean myf=articleListTaolun2.get(0);
			for(int j=0;j<articleListTaolun2.size();j++){
				if(myf.getBoardNameEn().toLowerCase().
						compareTo(articleListTaolun2.get(j).getBoardNameEn().toLowerCase())>0){
					myf=articleListTaolun2.get(j);
				}
			}
			arttt.add(myf);
			articleListTaolun2.remove(myf);
		}
		articleListTaolun2.clear();
		articleListTaolun2.addAll(arttt);
	}
	
	/**
	 * Runs on a worker thread. A result of "1" sends message 9; anything else, or an exception,
	 * sends message 8. failDesc is set before each message because the handler shows it as the
	 * dialog title.
	 */
	private void deleteArticleCollection(){
		JSONObject result;
		try {
			result = lc.cancleCollection("1005",boardB.getFav_id());
			if ("1".equals(result.optString("result"))){
				failDesc = "取消收藏成功";
				handler.sendEmptyMessage(9);
			}else {
				failDesc =result.optString("exception_desc");
				handler.sendEmptyMessage(8);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
			failDesc = mWSError.getMessage();
			handler.sendEmptyMessage(8);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
			failDesc = mWSError.getMessage();
			handler.sendEmptyMessage(8);
		}
	}
	
	private BoardBean boardB;
	
	private void deleteThisArticle(){
		d.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteArticleCollection();
			}
		}).start();
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int aaa = intent.getIntExtra("aaaa", 0);
				// 103 is the fanhui value goToLogin puts on its intent. With aaaa at 0 the screen
				// closes; any other value reloads page 1.
				if (fanhui == 103) {
					if (aaa == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						finish();
					} else {
						onRefresh();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}
		}
	}

	/**
	 * isok, which becomes true once message 0 has shown a page, decides the last argument passed
	 * to StaticString.myStartActivity.
	 */
	protected void goToLogin() {
		Intent i = new Intent();
		i.setClass(MycollectionTaolunArea.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 103);
		isloginagain = true;
		if (isok) {
			StaticString.myStartActivity(i, MycollectionTaolunArea.this, false);
		} else {
			StaticString.myStartActivity(i, MycollectionTaolunArea.this, true);
		}
	}

	private boolean isfanhui = false;

	// 获取收藏的讨论区数据
	private void loadData(int pageNum) {
		// Runs on a worker thread and writes only fields and handler messages. The flags set by
		// onRefresh or onScrollEnd before the thread starts pick which message is sent.
		articleListTaolun2More = new ArrayList<BoardBean>();
		mWSError = null;
		try {
			// The offset is built from the 1-based page: page 3 asks for offset "100" with limit
			// "50".
			JSONObject result = lc.getConllectionData("1002",
					StaticString.appData.getUserName(),null,""+(pageNum-1)*PAGE_SIZE,""+PAGE_SIZE);
			// A result of "100" goes to message 7, which sends the user to log in again; any other
			// result except "1" is a plain failure on message 1.
			if ("100".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), 1);
				handler.sendEmptyMessage(7);
				tipsFactory.dismissLoadingDialog();
				return;
			}else if (!"1".equals(result.optString("result"))) {
				mWSError = new WSError( result.optString("exception_desc"), 1);
				handler.sendEmptyMessage(1);
				tipsFactory.dismissLoadingDialog();
				return;
			}
			String dataString = result.getString("data");
			Log.e("taolunqu---------------->", dataString);
			if(dataString.equals("")){
				// An empty data string is thrown as a WSError, caught below, and reported as
				// message 1.
				throw new WSError("NO DATA", 2);
			}else{
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {// 解析后保存到articleListTaolun2More
					BoardBean articleB = new BoardBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					articleB.setBoardID(jsonObject.optInt("boardId"));
					articleB.setBoardImgUrl(jsonObject.optString("boardimg")); 
					articleB.setBoardNameCh(jsonObject.optString("cnName"));
					articleB.setBoardNameEn(jsonObject.optString("name"));
					articleB.setThemeNum(jsonObject.optInt("TOTAL"));
					articleB.setOnLineNum(jsonObject.optInt("currentOnline"));
					articleB.setModerators(jsonObject.optString("bm"));
					articleB.setFav_id(jsonObject.optString("favId"));
					articleListTaolun2More.add(articleB);
				}
			}
			Log.e("taolun---------------->", dataString);
			
			// 获取条目总数
			String datapageinfo = result.getString("countRow");
			// Ceiling division: countRow 120 gives 120/50 = 2 with remainder 20, so 3 pages;
			// countRow 100 gives exactly 2. A total of 0 gives 0 pages, and the empty-page check
			// below still sets isEnd.
			int total = Integer.parseInt(datapageinfo);
			if (total % PAGE_SIZE == 0) {
				pageTotal = total / PAGE_SIZE;
			} else {
				pageTotal = total / PAGE_SIZE + 1;
			}
			if (pageTotal == currentPage) {
				isEnd = true;
			} else {
				isEnd = false;
			}
			if (articleListTaolun2More.size() == 0) {
				isEnd = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} 
		// A pull refresh replaces the list; a next-page load appends to it, and so does the first
		// load. The handler changes the list on the UI thread.
		if (mWSError == null) {
			// A pull refresh replaces the list. A next-page load or the first load appends; the
			// handler changes the list on the UI thread.
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListTaolun2More).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListTaolun2More).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListTaolun2More).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
		tipsFactory.dismissLoadingDialog();
	}

	@Override
	public void onScrollEnd() {
		// Only one fetch at a time: nothing happens during a pull refresh, after the last page, or
		// while a page is already loading.
		if (!isDownRefreshing) {
			if (!isEnd) {
				if (!isLoadMore) {
					isLoadMore = true;
					preCurrentPage = currentPage;
					// The page number goes up before the request; message 1 restores it from
					// preCurrentPage if the request fails.
					currentPage++;
					// If the footer is already auto-loading, fetch now; the click listener below
					// also lets the user tap the footer to load.
					if (list.isBottomLoading) {
						loadPage();
					}
					list.footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							list.footerIsLoading();
							loadPage();
						}
					});
				}
			}
		}
	}

	/** Loads currentPage off the UI thread. */
	private void loadPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(currentPage);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		if (!isLoadMore) {
			if (!isDownRefreshing) {
				preCurrentPage = currentPage;
				currentPage = 1;
				isDownRefreshing = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadData(currentPage);
					}
				}).start();
			}
		}
	}
}
