/*
 * Shows one forum thread, or one single post, as a paged pull-to-refresh list of twenty rows per
 * page, for both normal boards and clubs. refreshData picks a loader Runnable from the intent's
 * flag and from whether articleId differs from groupId. Each loader runs on its own thread and
 * posts its rows or outcome to the main-thread handler, whose message codes drive loadContent,
 * loadSingleArticleContent, and the favourite, delete and club-join results. startPos,
 * currentPage, countRow, noMoreData and datas are shared between the click and refresh callbacks,
 * the worker threads and the handler. Each page loaded online is also written to the local
 * article_content tables, and when offline refreshData reads those rows back for display instead.
 */
package com.talmeria.main.zmit2.commom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.PostContentAdapter;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.talmeria.main.zmit2.wheel.widget.views.OnWheelChangedListener;
import com.talmeria.main.zmit2.wheel.widget.views.OnWheelScrollListener;
import com.talmeria.main.zmit2.wheel.widget.views.WheelView;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the page-dialog buttons and the reply button, and as the
 * pull-down and pull-up listener of the XListView. Its Handler.Callback method handles only code
 * -1; the handler field does the main message dispatch.
 */
public class PostContentActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener, Handler.Callback, IXListViewRefreshListener, IXListViewLoadMore
{

    private static final String tag = "PostContentActivity";
    /**
     * 文章列表
     */
    private XListView mXListView;
    /**
     * Holds the loader thread most recently started by refreshData; each call replaces it, and the
     * shown code never joins or interrupts it.
     */
    private Thread getPostContentThread = null;
    // 表示是第几条数据开始获取
    private int startPos = 1;
    /**
     * Set to true by a worker thread when a fetched page comes back empty; loadContent then shows
     * the end footer. The page buttons, onRefresh and onLoadMore reset it before a new load.
     */
    private boolean noMoreData = false;// 是否已无更多的数据

    /**
     * Sent by refreshData when there is no network; the handler then shows rows read from the
     * local cache.
     */
    private static final int NO_NET = 12;

    /**
     * The "login" preferences file; onResume reads and clears its imageShowOk flag there.
     */
    private SharedPreferences SP;
    /**
     * Progress dialog shown only during the club-detail request started from the header's board
     * name, and dismissed by the handler.
     */
    private LoadingData loading;
    /**
     * These three fields are filled from the club-detail response and passed to joinClub.
     */
    private String joinClubId;
    private String joinClubName;
    private String joinClubDesc;

    /**
     * Written on a worker thread by the fetch helpers from the response's BoardsEngName; the
     * adapter receives it when loadContent first creates it.
     */
    private String boardsEngName;

    private PopupWindow sharePopupWindow = null;

    /**
     * Shared by every worker thread that calls the server; joinClub replaces it with a new
     * instance before its request.
     */
    private LogicProxy lc;
    /**
     * Set to true by loadPostContent when the server returns result "1"; GetPostContentRunnable
     * posts the page only when it is true. The shown code never sets it back to false.
     */
    private boolean loadArticleSuccess = false;
    /**
     * The string returned by the remove-favourite request; back() hands it to the calling screen
     * as "result".
     */
    private String result;
    /**
     * Result code of the last remove-favourite request, returned to the caller as "result3" by
     * back().
     */
    private int cancelfavSuccess;
    /**
     * resultCode of the last delete request, returned to the caller as "result2" by back().
     */
    private String deletesuccess;

    /**
     * Decides in collect() whether a tap adds or removes the favourite. It is set from the first
     * row's isfav on load and from the favourite handler results.
     */
    boolean isFav = false;
    /**
     * Id needed to remove the favourite. collect() takes it from the first row only while it is
     * null, and a successful favourite response replaces it.
     */
    String favId = null;
    /**
     * Rows of the page shown online. The adapter is built over this list, and REFRESH_DATA_SUCCESS
     * clears it before each page is added, so it holds one page at a time.
     */
    private List<PostBean> datas;
    /**
     * Null until the first result reaches loadContent, loadSqlContent or loadSingleArticleContent,
     * and each of these creates it on that first call.
     */
    private PostContentAdapter postContentAdapter = null;
    /**
     * True when the intent's articleId is present and differs from its groupId. The single-post
     * loaders are then used, the bottom bar is hidden and no options menu is inflated.
     */
    public boolean isSingleArticle = false;

    /**
     * Header views; both stay null until a header is built, so every update checks them first.
     */
    private TextView title = null;
    private TextView replyAndRead = null;
    /**
     * Passed to PageNumberAdapter; setTextviewSize uses the same sizes, 24 and 14, as literals.
     */
    private int maxsize = 24;
    private int minsize = 14;
    private TextView tvFirstPage, tvLastPage, tvPageUp, tvPageDown;
    private ImageButton iv_more;
    private Button posting;
    /**
     * 1-based page now shown. It is changed before the load starts, so it already names the target
     * page while the request is in flight.
     */
    private int currentPage = 1;
    /**
     * Page count used by the last-page button. It is first taken from the adapter, then
     * REFRESH_DATA_SUCCESS matches it to the number of wheel labels.
     */
    private int pageCount;
    private Button btnPositive, btnNegative;
    /**
     * Wheel labels, one per page numbered from 1. loadContent grows or rebuilds this list when the
     * total row count changes the page count.
     */
    ArrayList<String> contentPageNumList = new ArrayList<String>();
    private String strPageNum;
    private PageNumberAdapter mPageNumberAdapter;
    private WheelView pageSelectwheelview;
    /**
     * Page handed to the adapter constructor; onActivityResult resets it to 1 after a reply.
     */
    private int pageindex = 1;
    /**
     * Total row count as text, set by the fetch helpers on a worker thread. It is null until a
     * fetch sets it, and it is parsed by hasNextPg and by the page-count code, which throw on
     * non-numeric text.
     */
    private String countRow;
    /**
     * A new dialog is built each time the page label is tapped; the page buttons dismiss it.
     */
    private Dialog selectPageDialog;
    private int width;
    private Window window;
    private TextView tv_page;
    /**
     * A new popup is built on each tap of the more button. It stays null until the first tap, so
     * the favourite code checks for null before changing its icon.
     */
    private MorePopupWindow morePopupWindow;
    /**
     * Intent extras, read from the main thread and from the loader threads.
     */
    private Bundle bundle;
    private DatasFactory datasFactory;
    private TipsFactory tipsFactory;
    //传递flag区分文章类型 1：普通文章 2.俱乐部文章
    private static final int FLAG_NOMAL_ARTICLE = 1;
    private static final int FLAG_CLUB_ARTICLE = 2;
    /**
     * Read from the intent's "flag": 1 is a normal thread and 2 is a club thread. Any other value
     * matches neither branch in the favourite, caching and refresh code.
     */
    private int contentFlag = 1;

    public String boardId = "";
    public String groupId = "";
    public String articleId = "";
    public String boardName = "";
    public String boardNameEn = "";

    /**
     * Last list fetched by a paged loader thread, written from that thread.
     */
    private List<PostBean> currentPageDatas;
    private boolean isDownfresh = false;
    /**
     * initData starts a refresh only while this is true, and then clears it.
     */
    private boolean isFirstIn = true;

    /**
     * Message codes for the handler; they share one switch with the codes declared further down.
     */
    private static final int LOAD_BOARD_LIST_SUCCESS = 16;
    private static final int LOAD_HAS_NO_NET = 1000;
    private static final int LOAD_DATE_FAILED = 13;

    public RelativeLayout rootView;
    private MenuItem onlyReadLandlorditem;

    /**
     * The second list is handed to the adapter when LOAD_BOARD_LIST_SUCCESS arrives.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();


    /**
     * 列表头部是否已添加
     */
    private boolean isHeadViewExist = true;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_activity_post_content);
        rootView = (RelativeLayout) findViewById(R.id.parent);
        setNeedBackGesture(true);
        //创建LogicProxy实例
        lc = new LogicProxy();
        //创建SharedPreferences实例
        SP = getSharedPreferences("login", MODE_PRIVATE);
        // 初始化loading对话框
        loading = new LoadingData(this);

        // The cache list must exist before any offline read, because refreshData fills it when
        // there is no network.
        dbUtil = AppApplication.getApp().getDBUtil();
        sqlBbsArticleData = new ArrayList<PostBean>();
        /**
         * google analytics
         */
        EasyTracker.getInstance(this).activityStart(this);
        // Get a Tracker
        Tracker v3EasyTracker = EasyTracker.getInstance(this);
        v3EasyTracker.set("&cd", "AndroidArticleView");
        v3EasyTracker.send(MapBuilder.createAppView().build());

        /**
         *  intent,获取数据
         */
        bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing "flag", and 0 matches neither article type.
        boardId = bundle.getString("boardId");
        articleId = bundle.getString("articleId");
        groupId = bundle.getString("groupId");
        boardName = bundle.getString("boardName");
        boardNameEn = bundle.getString("boardNameEn");
        contentFlag = bundle.getInt("flag");
        Log.e("postContentActivity", "bundle--->" + articleId + "," + groupId + ", boardName : " + bundle.getString("boardName") + " , boardNameEn" + bundle.getString("boardNameEn"));


        // 区分是否是单独的文章接口
        if (bundle.getString("articleId") != null)
        {
            if (!bundle.getString("articleId").equals(bundle.getString("groupId")))
                isSingleArticle = true;
        }
        datasFactory = DatasFactory.getInstance();
        tipsFactory = TipsFactory.getInstance();

        datas = new ArrayList<PostBean>();
        /**
         * 实例化XListView
         */
        mXListView = (XListView) findViewById(R.id.lv_list);
        /**
         * 设置listView的adapter
         */
        mXListView.setAdapter(postContentAdapter);

        // The toolbar title is blanked, home-as-up is shown, and menu taps go to onMenuItemClick.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.post_content_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setOnMenuItemClickListener(onMenuItemClick);

        posting = (Button) findViewById(R.id.tv_posting);
        posting.setOnClickListener(this);
        // A single post has no paging or reply, so its bottom bar is hidden.
        if (isSingleArticle)
        {
            ((RelativeLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
        }
        tv_page = (TextView) findViewById(R.id.tv_page);
        tv_page.setOnClickListener(this);
        iv_more = (ImageButton) findViewById(R.id.iv_more);
        // Each tap builds and shows a fresh MorePopupWindow, whose icon reflects isFav at that
        // moment.
        iv_more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initMorePopupWindow();
            }
        });

        initData();

    }

    /**
     * Registers this activity for pull-down and pull-up. Only the first call asks the list to
     * start refreshing; later calls tell it not to refresh at once. It also resets the wheel
     * target to page 1.
     */
    private void initData()
    {
        mXListView.setPullRefreshEnable(this);
        mXListView.setPullLoadEnable(this);
        if (isFirstIn)
        {
            mXListView.startRefresh();
            isFirstIn = false;
        } else
        {
            mXListView.NotRefreshAtBegin();
        }
        gotoPageIndex = 1;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // datas is filled only by loadContent and loadSingleArticleContent, which also create the
        // adapter, so the adapter is non-null inside this check.
        if (datas.size() != 0)
        {
            postContentAdapter.notifyDataSetChanged();
            if (title != null)
                title.setText(datas.get(0).getTitle());
            if (replyAndRead != null)
                replyAndRead.setText(datas.get(0).getReplyAndReadNum());
        }
        // When imageShowOk is true for a normal thread, the list is redrawn once and the flag is
        // cleared, so a later resume does not redraw again.
        if (contentFlag == FLAG_NOMAL_ARTICLE)
        {// 当有图片的加载开关从关变开的时候刷新界面重新加载一次图片
            if (SP.getBoolean("imageShowOk", false) && postContentAdapter != null)
            {
                postContentAdapter.notifyDataSetChanged();
                SP.edit().putBoolean("imageShowOk", false).commit();
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        // Sets RESULT_OK with no data; back() returns the result extras instead.
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    /**
     * Page the wheel points at, 1-based; the confirm button loads it.
     */
    private int gotoPageIndex; //存储轮盘第几页


    @Override
    public void onClick(View v)
    {
        // Each page button sets startPos and currentPage for the target page, tells the adapter
        // the page, starts refreshData and shows a loading dialog that loadContent later
        // dismisses.
        switch (v.getId())
        {

            case R.id.tv_first_page://跳到首页
                // Cleared so the end footer from an earlier empty page is not shown on the new
                // page.
                noMoreData = false;
                mXListView.removeFootViewEnd();
                selectPageDialog.dismiss();
                startPos = 1;
                currentPage = 1;
                postContentAdapter.setPageIndex(currentPage);
                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
                tipsFactory.showLoadingDialog(this);
                break;
            case R.id.tv_page_up://上一页
                noMoreData = false;
                if (hasPrevPg())
                {
                    mXListView.removeFootViewEnd();
                    // startPos is computed before the decrement: on page 3 it becomes (3 - 2) * 20
                    // + 1 = 21, and currentPage becomes 2.
                    startPos = (currentPage - 2) * 20 + 1;
                    currentPage--;

                    postContentAdapter.setPageIndex(currentPage);
                    refreshData(startPos);
                    postContentAdapter.notifyDataSetChanged();
                    selectPageDialog.dismiss();
                    tipsFactory.showLoadingDialog(this);
                } else
                {
                    Toast.makeText(PostContentActivity.this, "已经是第一页了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_page_down://下一页
                noMoreData = false;
                Log.e("Page_Down", datas.size() + "");
                // hasNextPg compares against countRow; with 45 rows, page 2 moves to page 3 with
                // startPos 2 * 20 + 1 = 41.
                if (hasNextPg())
                {
                    mXListView.removeFootViewEnd();
                    startPos = currentPage * 20 + 1;
                    currentPage++;
                    // 刷新页码
                    postContentAdapter.setPageIndex(currentPage);
                    refreshData(startPos);
                    postContentAdapter.notifyDataSetChanged();
                    selectPageDialog.dismiss();
                    tipsFactory.showLoadingDialog(this);
                } else
                {
                    Toast.makeText(PostContentActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_last_page://末页
                noMoreData = false;
                mXListView.removeFootViewEnd();
                // With pageCount 3, startPos is (3 - 1) * 20 + 1 = 41.
                startPos = (pageCount - 1) * 20 + 1;
                currentPage = pageCount;
                postContentAdapter.setPageIndex(currentPage);
                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
                selectPageDialog.dismiss();
                tipsFactory.showLoadingDialog(this);
                break;
            case R.id.btn_negative:
                selectPageDialog.dismiss();
                break;
            case R.id.btn_positive:
                noMoreData = false;
                mXListView.removeFootViewEnd();
                // gotoPageIndex is the wheel's 0-based item plus 1, set when the wheel opens on the
                // current page and again when scrolling ends.
                startPos = (gotoPageIndex - 1) * 20 + 1;
                currentPage = gotoPageIndex;
                // 刷新页码
                postContentAdapter.setPageIndex(currentPage);
                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
                // Shows the page label as the adapter's page index over its page count, for
                // example "2/3页".
                tv_page.setText(postContentAdapter.getPageIndex() + "/" + postContentAdapter.getPageCount() + "页");
                selectPageDialog.dismiss();
                tipsFactory.showLoadingDialog(this);
                break;
            case R.id.tv_page://页底中间显示页码
                // Builds and shows the page wheel dialog.
                initPageSelectWheelView();
                break;
            case R.id.tv_posting://跳到回帖页面
                // Guests go to LoginActivity. Logged-in users open PostingActivity with the thread
                // ids and the first row's title and content; onActivityResult handles result codes
                // 5 and 1.
                if (!StaticString.isLogin)
                {// 判断是否登录
                    Intent i0 = new Intent(this, LoginActivity.class);
                    i0.putExtra("postcontent", 12345);
                    startActivity(i0);
                } else
                {
                    Intent i = new Intent(this, PostingActivity.class);
                    Bundle b = new Bundle();
                    b.putString("boardId", boardId);
                    b.putString("articleId", articleId);
                    b.putInt("flag", 0);
                    b.putInt("contentFlag", contentFlag);
                    b.putString("boardName", bundle.getString("boardName"));
                    b.putString("boardNameEn", boardNameEn);
                    b.putBoolean("huifulouzhu", true);
                    // Without loaded rows the reply screen gets empty title and content.
                    if (datas.size() > 0)
                    {
                        b.putString("content", datas.get(0).getContent());
                        b.putString("title", datas.get(0).getTitle());
                    } else
                    {
                        b.putString("content", "");
                        b.putString("title", "");
                    }
                    i.putExtras(b);
                    startActivityForResult(i, 0);
                }
                break;
            case R.id.iv_fav://收藏帖子
                collect();
                break;
            default:
                break;
        }
    }

    // 是否有下一页
    public boolean hasNextPg()
    {
        // True while rows up to the end of this page are fewer than the total. With countRow "45",
        // page 2 gives 40 < 45, so true; page 3 gives 60 < 45, so false. A null countRow gives
        // false.
        return countRow != null ? currentPage * 20 < Integer.parseInt(countRow) : false;
    }


    // 是否有上一页
    public boolean hasPrevPg()
    {

        // Page 1 and any lower value count as having no previous page.
        return currentPage > 1;
    }

    /**
     * Chooses the author-only loader in refreshData and the menu title in REFRESH_DATA_SUCCESS.
     */
    private boolean isReadOnlyLandlord = false;


    /**
     * Toggles the author-only view and reloads from page 1 in the new mode.
     */
    private void loadLandlordData()
    {
        if (!isReadOnlyLandlord)
        {
            isReadOnlyLandlord = true;
        } else
        {
            isReadOnlyLandlord = false;
        }
        startPos = 1;
        currentPage = 1;
        postContentAdapter.setPageIndex(currentPage);
        refreshData(startPos);
    }

    /**
     * 收藏
     */
    private void collect()
    {
        // 判断网络是否连接
        if (!StaticString.isNetworkConnected(PostContentActivity.this))
        {
            Toast toast = Toast.makeText(PostContentActivity.this,
                    "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else if (!StaticString.isLogin)
        {// 判断是否登录
            Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
            i.putExtra("postcontent", 12345);
            startActivity(i);
        } else
        {
            // 调网络请求
            tipsFactory.showLoadingDialog(PostContentActivity.this);
            // Uses the first row only; with no rows no request is started.
            if (datas.size() > 0)
            {
                PostBean postBean = datas.get(0);
                String title = postBean.getTitle();

                if (favId == null)
                    favId = postBean.getFavId();
                if (!isFav)
                {
                    // Adding uses favourite type "1" for a normal thread and "2" for a club
                    // thread, and the title serves as both title and description.
                    if (contentFlag == FLAG_NOMAL_ARTICLE)
                    {
                        // 1为普通回复收藏
                        new Thread(new FavoriteRunnable("1", title, title)).start();
                    } else if (contentFlag == FLAG_CLUB_ARTICLE)
                    {
                        // 2为俱乐部收藏
                        new Thread(new FavoriteRunnable("2", title, title)).start();
                    }

                } else
                {
                    // 取消收藏
                    if (contentFlag == FLAG_NOMAL_ARTICLE)
                    {
                        // 1为普通回复取消收藏
                        new Thread(new DeleteFavoriteRunnable("1004", favId)).start();
                    } else if (contentFlag == FLAG_CLUB_ARTICLE)
                    {
                        // 2为俱乐部取消收藏
                        new Thread(new DeleteFavoriteRunnable("1004", favId)).start();
                    }

                }
            }

        }
    }


    /**
     * Builds a new wheel adapter over contentPageNumList and wires the dialog's six buttons to
     * onClick. It then puts the wheel on the current page, seeds gotoPageIndex and enlarges the
     * selected label before showing the dialog.
     */
    private void initPageSelectWheelView()
    {
        mPageNumberAdapter = new PageNumberAdapter(this, contentPageNumList, 0, maxsize, minsize);
        Log.e("wheelDialog", "初始化对话框");

        View view = View.inflate(this, R.layout.dialog_content_page_select, null);
        tvFirstPage = (TextView) view.findViewById(R.id.tv_first_page);//首页
        tvLastPage = (TextView) view.findViewById(R.id.tv_last_page);//最后
        tvPageUp = (TextView) view.findViewById(R.id.tv_page_up);//上一页
        tvPageDown = (TextView) view.findViewById(R.id.tv_page_down);//下一页
        btnNegative = (Button) view.findViewById(R.id.btn_negative);
        btnPositive = (Button) view.findViewById(R.id.btn_positive);
        tvFirstPage.setOnClickListener(this);
        tvLastPage.setOnClickListener(this);
        tvPageUp.setOnClickListener(this);
        tvPageDown.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);

        pageSelectwheelview = (WheelView) view.findViewById(R.id.wheelPage);
        pageSelectwheelview.setVisibleItems(5);
        pageSelectwheelview.setViewAdapter(mPageNumberAdapter);
        // The wheel is 0-based and pages are 1-based, so page 3 is wheel item 2.
        pageSelectwheelview.setCurrentItem(postContentAdapter.getPageIndex() - 1);
        // Seeded here so that confirming without scrolling reloads the page already shown.
        gotoPageIndex = postContentAdapter.getPageIndex();

        Log.e("pageindex", (postContentAdapter.getPageIndex() - 1) + " :pageindex");
        // 设置显示的文本大小
        String currentText = (String) mPageNumberAdapter.getItemText(pageSelectwheelview.getCurrentItem());
        Log.e("pageindex", currentText + " :currentText");

        setTextviewSize(currentText, mPageNumberAdapter);
        // While turning, only the label sizes follow the wheel; the target page changes when
        // scrolling ends.
        pageSelectwheelview.addChangingListener(new OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                String currentText = (String) mPageNumberAdapter.getItemText(wheel.getCurrentItem());
                strPageNum = currentText;
                setTextviewSize(currentText, mPageNumberAdapter);
            }
        });
        pageSelectwheelview.addScrollingListener(new OnWheelScrollListener()
        {

            @Override
            public void onScrollingStarted(WheelView wheel)
            {
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                String currentText = (String) mPageNumberAdapter.getItemText(wheel.getCurrentItem());

                setTextviewSize(currentText, mPageNumberAdapter);
                // Converts the 0-based wheel item back to a page: item 4 gives page 5.
                gotoPageIndex = wheel.getCurrentItem() + 1;
            }
        });

        initPopuWindow(view);
    }


    /**
     * Shows the dialog at the bottom of the screen, as wide as the default display, with the
     * dialog animation, and lets a touch outside close it.
     */
    private void initPopuWindow(View view)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        selectPageDialog = new Dialog(this, R.style.Dialog_translucent);
        width = dm.widthPixels;
        selectPageDialog.show();
        Log.e("initPopuWindow", width + "");
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectPageDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        selectPageDialog.getWindow().setAttributes(lp);
        window = selectPageDialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        selectPageDialog.setCanceledOnTouchOutside(true);
    }

    public void setTextviewSize(String curriteItemText, PageNumberAdapter adapter)
    {
        // The text views come from the adapter; the one whose text equals the selected label gets
        // 24 sp and every other one gets 14 sp.
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++)
        {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            Log.e("pageindex", curriteItemText + "curriteItemText");
            if (curriteItemText.equals(currentText))
            {
                textvew.setTextSize(24);
            } else
            {
                textvew.setTextSize(14);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e("PostContentActivity", "resultCode" + resultCode);
        // 回复跳转下一页
        if (resultCode == 5)
        {
            noMoreData = false;
            mXListView.removeFootViewEnd();
            startPos = 1;
            currentPage = pageindex = 1;
            postContentAdapter.setPageIndex(currentPage);
            datas.clear();
            refreshData(startPos);
            postContentAdapter.notifyDataSetChanged();
            mXListView.setSelection(0);
        } else if (resultCode == 1)
        {
            // Result code 1 carries edited text: the adapter patches the affected row from the old
            // content to the new title and content. This branch needs a non-null data intent.
            String title = data.getExtras().getString("title");
            String oldcontent = data.getExtras().getString("oldcontent");
            String content = data.getExtras().getString("content");
            postContentAdapter.modifyCurrentPosData(title, oldcontent, content, "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offline, the cached rows are read synchronously into sqlBbsArticleData and NO_NET is posted
     * so the handler shows them. Online, the loader follows the intent's flag: normal threads use
     * the paged, author-only or single-post loader, and clubs use the paged or single-post club
     * loader.
     */
    private void refreshData(int startPos)
    {
        if (!StaticString.isNetworkConnected(PostContentActivity.this))
        {

            // The cache must be read before NO_NET is posted, because the handler copies
            // sqlBbsArticleData when the message arrives.
            selectArticleList();
            handler.sendEmptyMessage(NO_NET);
        } else
        {
            Log.e("intentflag", "boardNameEn:" + bundle.getString("boardNameEn") + "groupId:" + bundle.getString("groupId") + "boardId:" + bundle.getString("boardId"));
            Log.e("intentflag", bundle.getInt("flag") + "");
            Log.e("intentflag", isSingleArticle + "");
            Log.e("intentflag", isReadOnlyLandlord + "");
            switch (bundle.getInt("flag"))
            {
                // 根据参数flag为1则起启动普通回帖thread、为2则启动俱乐部回帖thread
                case FLAG_NOMAL_ARTICLE:
                    Log.e("intentflag2", isSingleArticle + "");
                    Log.e("intentflag2", isReadOnlyLandlord + "");
                    if (!isSingleArticle)
                    {
                        if (isReadOnlyLandlord)
                        {
                            Log.e("ReadOnlyLandlord", "进入GetLandlordPostContentRunnable");
                            // The startPos parameter here shadows the field; the single-post
                            // loaders take no position.
                            getPostContentThread = new Thread(new GetLandlordPostContentRunnable(startPos));
                        } else
                        {
                            Log.e("intentflag", "查看崩溃原因");
                            getPostContentThread = new Thread(new GetPostContentRunnable(startPos));
                        }
                    } else
                    {
                        getPostContentThread = new Thread(new GetSinglePostContentRunnable());
                    }

                    break;
                case FLAG_CLUB_ARTICLE:
                    if (!isSingleArticle)
                        getPostContentThread = new Thread(new GetClubArticleContentRunnbale(startPos));
                    else
                        getPostContentThread = new Thread(new GetSingleClubArticleContentRunnbale());
                    break;

                default:
                    break;
            }

            getPostContentThread.start();
        }

    }


    /**
     * Runs on the main thread with the list posted by a paged loader. It dismisses the loading
     * dialog, rewrites the cache for this groupId and updates header and favourite state from the
     * first row. It then creates or refreshes the adapter and page labels and sets the list
     * footer.
     */
    private void loadContent(Message msg)
    {
        tipsFactory.dismissLoadingDialog();
        // Only a load that starts at the first row starts the list afresh. The cached rows for this
        // groupId are rewritten from every row loaded, so the offline copy can hold more than one
        // page and holds none twice.
        if (startPos == 1)
        {
            datas.clear();
        }
        // 删除帖子内容
        dbUtil.deleteArticle("article_content", "group_id = ?", new String[]{groupId});
        dbUtil.deleteArticle("article_content_date", "group_id = ?", new String[]{groupId});
        // Reset so the rows written below are numbered from 1.
        orderId = 0;
        List<PostBean> temp = (List<PostBean>) msg.obj;
        datas.addAll(temp);
        // Without a row count from the server, the rows that came are the total.
        if (countRow == null || countRow.isEmpty())
            countRow = String.valueOf(datas.size());
        if (datas.size() > 0)
        {
            // Every row goes to article_content. The first row also goes to article_content_date,
            // written right after it, while orderId is 1.
            for (int i = 0; i < datas.size(); i++)
            {
                insertArticleContentItem(datas.get(i));
                // 插入帖子内容标题细节表
                if (i == 0)
                {
                    insertArticleContentDateItem(datas.get(0));
                }

            }
            if (title != null)
                title.setText(datas.get(0).getTitle());
            if (replyAndRead != null)
                replyAndRead.setText(datas.get(0).getReplyAndReadNum());
            // An isfav of "1" marks the thread as favourited and any other non-empty value as not;
            // an empty value leaves isFav as it was.
            if (datas.get(0).getIsfav().length() > 0)
            {
                if (datas.get(0).getIsfav().equals("1"))
                {
                    isFav = true;
                    if (morePopupWindow != null)
                    {
                        morePopupWindow.changeCollectImg(R.drawable.collected);
                        Log.e("favorite", "loadContent收藏调用更改图标");
                    }
                } else
                {
                    isFav = false;
                    if (morePopupWindow != null)
                    {
                        morePopupWindow.changeCollectImg(R.drawable.uncollect);
                        Log.e("favorite", "loadContent取消收藏调用更改图标");
                    }
                }

            }
        } else
        {
            ((RelativeLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
        }
        // On the first result the header is added before the adapter is set. The adapter gets page
        // size 20, pageindex, the total row count and the board English name, and one wheel label
        // is made per page.
        if (postContentAdapter == null)
        {
            if (datas.size() != 0)
                initHeadView();
            postContentAdapter = new PostContentAdapter(this, datas, contentFlag, 20, pageindex, Integer.parseInt(countRow), boardsEngName);
            pageCount = postContentAdapter.getPageCount();
            for (int i = 1; i <= pageCount; i++)
            {
                String pageIndexText = "第" + i + "页";
                contentPageNumList.add(pageIndexText);
            }
            mXListView.setAdapter(postContentAdapter);
        } else
        {
            if (startPos == 1)
            {
                postContentAdapter.setPageIndex(1);
            }
            postContentAdapter.refreshDatas(datas);

            // Pages are the row count divided by 20 and rounded up, with at least one page: 40
            // rows give 2, 45 give 3, and 0 gives 1.
            int itemTotalCount = Integer.parseInt(countRow);
            int mPageCount;
            if (itemTotalCount % 20 == 0 && itemTotalCount != 0)
            {
                mPageCount = itemTotalCount / 20;
            } else
                mPageCount = (itemTotalCount / 20) + 1;
            Log.e("wheelpage", "进入前 mPageCount:" + mPageCount + "contentPageNumList.size()" + contentPageNumList.size() + "itemTotalCount:" + itemTotalCount);
            // With 2 labels and 3 pages, only "第3页" is added; with 4 labels and 3 pages, the list
            // is rebuilt from 1 to 3.
            if (contentPageNumList.size() < mPageCount)
            {
                for (int i = contentPageNumList.size() + 1; i <= mPageCount; i++)
                {
                    String pageIndexText = "第" + i + "页";
                    contentPageNumList.add(pageIndexText);
                }
            } else if (contentPageNumList.size() > mPageCount)
            {
                contentPageNumList.clear();
                for (int i = 1; i <= mPageCount; i++)
                {
                    String pageIndexText = "第" + i + "页";
                    contentPageNumList.add(pageIndexText);
                }
            }
        }
        // An empty page shows the end footer; otherwise the load-more state ends. The refresh
        // state ends in both cases.
        if (noMoreData)
        {
            mXListView.addFootViewEnd();
        } else
        {
            mXListView.stopLoadMore();
        }
        mXListView.stopRefresh();
    }

    private List<PostBean> sqlBbsArticleData;
    private DBUtil dbUtil;

    /**
     * Offline twin of loadContent for rows read from the cache. It writes nothing to the database
     * and leaves datas as it is. It sets the adapter on the list again even when one exists, and
     * then gives it a copy of the cached rows.
     */
    private void loadSqlContent(ArrayList<PostBean> postBeans)
    {
        tipsFactory.dismissLoadingDialog();
        // postBeans is a copy made by the handler, so clearing the shared cache list first does
        // not empty the input.
        sqlBbsArticleData.clear();
        List<PostBean> temp = postBeans;
        sqlBbsArticleData.addAll(temp);
        if (sqlBbsArticleData.size() > 0)
        {
            if (title != null)
                title.setText(sqlBbsArticleData.get(0).getTitle());
            if (replyAndRead != null)
                replyAndRead.setText(sqlBbsArticleData.get(0).getReplyAndReadNum());
            if (sqlBbsArticleData.get(0).getIsfav().length() > 0)
            {
                if (sqlBbsArticleData.get(0).getIsfav().equals("1"))
                {
                    isFav = true;
                    if (morePopupWindow != null)
                    {
                        morePopupWindow.changeCollectImg(R.drawable.collected);
                        Log.e("favorite", "loadContent本地sql收藏调用更改图标");
                    }
                } else
                {
                    isFav = false;
                    if (morePopupWindow != null)
                    {
                        morePopupWindow.changeCollectImg(R.drawable.uncollect);
                        Log.e("favorite", "loadContent本地sql取消收藏调用更改图标");
                    }
                }

            }
        } else
        {
            ((RelativeLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);

        }
        if (postContentAdapter == null)
        {
            // initSqlHeadView reads from the cache list, so it is called only when that list has
            // rows.
            if (sqlBbsArticleData.size() != 0)
                initSqlHeadView();
            // The total row count comes from countRow as left by the last online load, else from the
            // cached rows.
            postContentAdapter = new PostContentAdapter(this, sqlBbsArticleData, contentFlag, 20, pageindex,
                    countRow == null ? sqlBbsArticleData.size() : Integer.parseInt(countRow), boardsEngName);
            pageCount = postContentAdapter.getPageCount();

            for (int i = 1; i <= pageCount; i++)
            {
                String pageIndexText = "第" + i + "页";
                contentPageNumList.add(pageIndexText);
            }
            mXListView.setAdapter(postContentAdapter);
        } else
        {
            mXListView.setAdapter(postContentAdapter);
            ArrayList<PostBean> list = new ArrayList<PostBean>();
            list.addAll(sqlBbsArticleData);
            postContentAdapter.refreshDatas(list);
        }

        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * Running position written to order_id, reset to 0 by loadContent before each rewrite.
     */
    private int orderId = 0;

    /**
     * 插入帖子内容列表
     *
     * @param postBean
     */
    private void insertArticleContentItem(PostBean postBean)
    {
        // Rows are numbered from 1 in the order they are written, which the offline view sorts by.
        orderId = orderId + 1;
        int itemboardId = postBean.getBoardId();
        String boardName = postBean.getBoardsName();
        String boardNameEn = postBean.getBoardsNameEn();
        int itemGroupId = postBean.getGroupId();
        int itemArticleId = postBean.getArticleId();
        String author = postBean.getPoster();
        String posttime = postBean.getTime();
        String title = postBean.getTitle();
        String readNum = postBean.getReadNum();
        String replyNum = postBean.getReplyNum();
        String nickName = postBean.getNickName();
        String headImgUrl = postBean.getHeadImg();
        String content = postBean.getContent();
        String isfav = postBean.getIsfav();
        String favId = postBean.getFavId();
        // Column names here must match those read back in selectArticleList. The ids come from the
        // row itself, not from the intent.
        ContentValues values = new ContentValues();
        // 插入帖子清单列表（正文内容）
        values.put("order_id", orderId);
        values.put("board_id", itemboardId);
        values.put("boards_name", boardName);
        values.put("boards_name_en", boardNameEn);
        values.put("group_id", itemGroupId);
        values.put("article_id", itemArticleId);
        values.put("author", author);
        values.put("posttime", posttime);
        values.put("title", title);
        values.put("read_num", readNum);
        values.put("reply_num", replyNum);
        values.put("nickname", nickName);
        values.put("head_img_url", headImgUrl);
        values.put("content", content);
        values.put("isfav", isfav);
        values.put("fav_id", favId);
        dbUtil.insertArticleContent(values);

    }

    /**
     * 插入帖子内容标题细节表
     *
     * @param postBean
     */
    private void insertArticleContentDateItem(PostBean postBean)
    {
        String boardName = postBean.getBoardsName();
        String boardNameEn = postBean.getBoardsNameEn();
        String author = postBean.getPoster();
        String posttime = postBean.getTime();
        String title = postBean.getTitle();
        String readNum = postBean.getReadNum();
        String replyNum = postBean.getReplyNum();
        String nickName = postBean.getNickName();
        String headImgUrl = postBean.getHeadImg();
        String content = postBean.getContent();
        String isfav = postBean.getIsfav();
        String favId = postBean.getFavId();
        // 插入帖子标题细节表
        ContentValues values = new ContentValues();
        // Called right after the first row is written, so order_id here is 1.
        values.put("order_id", orderId);
        values.put("boards_name", boardName);
        values.put("boards_name_en", boardNameEn);
        values.put("author", author);
        values.put("posttime", posttime);
        values.put("title", title);
        values.put("read_num", readNum);
        values.put("reply_num", replyNum);
        values.put("nickname", nickName);
        values.put("head_img_url", headImgUrl);
        values.put("content", content);
        values.put("isfav", isfav);
        values.put("fav_id", favId);
        values.put("browsing_time", System.currentTimeMillis());
        if (contentFlag == FLAG_NOMAL_ARTICLE)
        {
            values.put("content_type", "0");
        } else if (contentFlag == FLAG_CLUB_ARTICLE)
        {
            values.put("content_type", "2");
        }
        values.put("board_id", String.valueOf(boardId));
        values.put("group_id", String.valueOf(groupId));
        values.put("article_id", String.valueOf(articleId));
        dbUtil.insertArticleContentDate(values);
    }

    /**
     * 查询帖子通用查询
     */
    private void selectArticleList()
    {
        if (sqlBbsArticleData.size() > 0)
        {
            sqlBbsArticleData.clear();
        }
        String sql = "select * from article_content" +
                " where group_id = ? order by order_id;";
        // groupId is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = dbUtil.selectArticle(sql, new String[]{groupId});
        while (cursor.moveToNext())
        {
            PostBean postBean = new PostBean();
            postBean.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
            postBean.setBoardId(cursor.getInt(cursor.getColumnIndex("board_id")));
            postBean.setBoardsName(cursor.getString(cursor.getColumnIndex("boards_name")));
            postBean.setBoardsNameEn(cursor.getString(cursor
                    .getColumnIndex("boards_name_en")));
            postBean.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
            postBean.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
            postBean.setPoster(cursor.getString(cursor.getColumnIndex("author")));
            postBean.setTime(cursor.getString(cursor.getColumnIndex("posttime")));
            postBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            postBean.setReadNum(cursor.getString(cursor.getColumnIndex("read_num")));
            postBean.setReplyNum(cursor.getString(cursor.getColumnIndex("reply_num")));
            // Rebuilt as reply count, slash, read count, the same shape the online loaders give:
            // "12" and "340" make "12/340".
            postBean.setReplyAndReadNum(cursor.getString(cursor.getColumnIndex("reply_num")) + "/"
                    + cursor.getString(cursor.getColumnIndex("read_num")));
            postBean.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
            postBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            postBean.setIsfav(cursor.getString(cursor.getColumnIndex("isfav")));
            postBean.setFavId(cursor.getString(cursor.getColumnIndex("fav_id")));
            // The head image is set only when the stored URL is non-empty.
            if (cursor.getString(cursor.getColumnIndex("head_img_url")).length() > 0)
            {
                postBean.setHeadImg(cursor.getString(cursor.getColumnIndex("head_img_url")));
            }
            // 插入sql对象
            sqlBbsArticleData.add(postBean);
        }
        // The cursor is closed after the last row has been read.
        cursor.close();
    }

    /**
     * Shows a single post. The list is always replaced, and the adapter is made with a total of 1
     * row, so it has one page. The board English name comes from the first row, or from the intent
     * when nothing came back.
     */
    private void loadSingleArticleContent(Message msg)
    {
        tipsFactory.dismissLoadingDialog();
        datas.clear();

        List<PostBean> temp = (List<PostBean>) msg.obj;
        datas.addAll(temp);

        if (datas.size() == 0)
        {
            ((RelativeLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
        }
        if (postContentAdapter == null)
        {
            if (datas.size() != 0)
                initHeadView();
            postContentAdapter = new PostContentAdapter(this, datas, contentFlag, 20, pageindex, 1, datas.size() != 0 ? datas.get(0).getBoardsNameEn() : boardNameEn);
            mXListView.setAdapter(postContentAdapter);

        } else
        {
            postContentAdapter.refreshDatas(datas);
        }
        mXListView.stopRefresh();
        mXListView.stopLoadMore();

    }

    // 刷新监听
    @Override
    public void onRefresh()
    {
        // Set on every pull-down; LOAD_HAS_NO_NET checks it.
        isDownfresh = true;
        if (noMoreData)
        {
            mXListView.removeFootViewEnd();
            noMoreData = false;
        }
        if (!BaseTools.isNetworkConnected(this))
        {
            // The toast message goes first; refreshData(1) then takes the offline branch and shows
            // the cache.
            handler.sendEmptyMessage(LOAD_HAS_NO_NET);
            // Without network the thread is read from the cache.
            refreshData(1);
        } else if (currentPage == 1 || currentPage == 0)
        {
            startPos = 1;
            refreshData(startPos);
        } else if (currentPage > 1)
        {
            noMoreData = false;
            mXListView.removeFootViewEnd();
            if (hasPrevPg())
            {
                // From page 3 this loads rows from 21 and moves to page 2; on reaching page 1 the
                // saved header view is added back.
                startPos = (currentPage - 2) * 20 + 1;
                currentPage--;
                if (currentPage == 1 && isHeadViewExist == false)
                {
                    mXListView.addHeaderView(headView);
                    isHeadViewExist = true;
                }
                postContentAdapter.setPageIndex(currentPage);

                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(PostContentActivity.this, "已经是第一页了", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Kept so REFRESH_DATA_SUCCESS and onRefresh can remove and re-add this same header view.
     */
    private View headView;

    /**
     * Builds the list header from the first loaded row: title, reply/read counts, and board name
     * as a link. Single posts hide the counts. A normal board name opens that board's article
     * list; for clubs see the comment inside.
     */
    private void initHeadView()
    {

        headView = LayoutInflater.from(PostContentActivity.this).inflate(R.layout.zmit_activity_post_content_headview, null);
        title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(datas.get(0).getTitle());
        replyAndRead = (TextView) headView.findViewById(R.id.tv_reply_and_read);
        TextView boardNameTv = (TextView) headView.findViewById(R.id.tv_boardname);
        replyAndRead.setText(datas.get(0).getReplyAndReadNum());
        boardNameTv.setText(datas.get(0).getBoardsName());
        boardNameTv.setTextColor(getResources().getColor(R.color.post_content_boardname));
        if (isSingleArticle)
            replyAndRead.setVisibility(View.INVISIBLE);
        mXListView.addHeaderView(headView);
        isHeadViewExist = true;
        boardNameTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final PostBean postBean = datas.get(0);
                if (contentFlag == FLAG_NOMAL_ARTICLE)
                {
                    Intent i0 = new Intent(PostContentActivity.this, BoardArticleListActivity.class);
                    i0.putExtra("boardID", postBean.getBoardId());
                    i0.putExtra("boardName", postBean.getBoardsName());
                    i0.putExtra("boardNameEn", postBean.getBoardsNameEn());
                    startActivity(i0);
                } else if (contentFlag == FLAG_CLUB_ARTICLE)
                {
                    // Tapping the board name of a club article fetches the club details on a
                    // worker thread; LOAD_CLUB_DETAIL_SUCCESS joins the club if not yet a member.
                    loading.show();
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The worker prepares a Looper and quits it before calling loop, so
                            // Looper.loop returns at once and the thread ends after the request.
                            Looper.prepare();
                            JSONObject result;
                            try
                            {
                                // On WSError no message is sent and the handler never receives the
                                // club details.
                                result = lc.requestClubDetail(String.valueOf(postBean.getBoardId()), postBean.getBoardsNameEn(), 0);
                                Message msg = new Message();
                                msg.what = LOAD_CLUB_DETAIL_SUCCESS;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            } catch (WSError e)
                            {
                                e.printStackTrace();
                            }

                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Cache version of initHeadView. The header goes into a local variable, so the headView field
     * and isHeadViewExist are left as they were, and the board name gets no click action.
     */
    private void initSqlHeadView()
    {

        View headView = LayoutInflater.from(PostContentActivity.this).inflate(R.layout.zmit_activity_post_content_headview, null);
        title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(sqlBbsArticleData.get(0).getTitle());
        replyAndRead = (TextView) headView.findViewById(R.id.tv_reply_and_read);
        TextView boardNameTv = (TextView) headView.findViewById(R.id.tv_boardname);
        replyAndRead.setText(sqlBbsArticleData.get(0).getReplyAndReadNum());
        boardNameTv.setText(sqlBbsArticleData.get(0).getBoardsName());
        boardNameTv.setTextColor(getResources().getColor(R.color.post_content_boardname));
        mXListView.addHeaderView(headView);
        if (isSingleArticle)
            replyAndRead.setVisibility(View.INVISIBLE);

    }

    // 删帖
    public void deletePost(final int boardId, final int reId,
                           final String title, final String content)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle b = datasFactory.deletePost(boardId, reId, title, content);
                // 如果删除的是楼主，则需要finish掉当前activity
                if (String.valueOf(reId).equals(articleId))
                {
                    b.putBoolean("louzhu", true);
                }
                Message msg = new Message();
                msg.what = DELETE_SUCCESS;
                msg.obj = b;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same value as the literal 20 used throughout the page arithmetic.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Club version of deletePost; the club is named by the intent's boardNameEn, and the ids are
     * compared as text.
     */
    public void deleteClubArticle(final String reId, final String title, final String content)
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle b = datasFactory.deleteClubArticle(bundle.getString("boardNameEn"), reId, title, content);
                // 如果删除的是楼主，则需要finish掉当前activity
                if (reId.equals(articleId))
                {
                    b.putBoolean("louzhu", true);
                }
                Message msg = new Message();
                msg.what = DELETE_SUCCESS;
                msg.obj = b;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取网络文章
     *
     * @param boardId  板块ID
     * @param groupId  文章ID
     * @param startPos 从第几个数据开始获取，int（类型）
     * @param pagesize 每页的记录数，int（类型）
     */
    public List<PostBean> loadPostContent(int boardId, int groupId, int startPos,
                                          int pagesize)
    {
        List<PostBean> postBeans = new ArrayList<PostBean>();
        try
        {
            JSONObject result = lc.requestGroupArticle(boardId, groupId,
                    startPos, pagesize, 1);
            Log.e("loadPostContent", "result--->" + result.toString());
            String resultCode = result.optString("result");
            if (resultCode.equals("1"))
            {
                loadArticleSuccess = true;

                int boardID = 0;
                String isfav = null;
                String favId = null;
                String boardsName = null;
                String title = null;
                String replyNum = null;
                String read_num = null;
                // Without oArticle the thread-level values stay null or 0, and string
                // concatenation then makes the counts text "null/null".
                if (!result.isNull("oArticle"))
                {
                    JSONObject oArticle = result.getJSONObject("oArticle");
                    boardID = oArticle.getInt("boardID");
                    isfav = oArticle.getString("isfav");
                    favId = oArticle.getString("favId");
                    boardsName = oArticle.getString("BoardsName");
                    boardsEngName = oArticle.getString("BoardsEngName");
                    title = oArticle.getString("title");
                    replyNum = oArticle.optString("replyNum");
                    read_num = oArticle.optString("read_num");
                }
                String dataString = result.getString("data");
                // optString returns "1" when countRow is absent, so one row is assumed.
                countRow = result.optString("countRow", "1");
                Log.e("countRow", countRow + "");
                if (countRow == null)
                {
                    countRow = "1";
                }
                JSONArray content = new JSONArray(dataString);
                for (int i = 0; i < content.length(); i++)
                {
                    PostBean postBean = new PostBean();
                    JSONObject jsonObject = (JSONObject) content.get(i);

                    String textString = jsonObject.optString("content");
                    String posttime = jsonObject.optString("posttime");
                    String ownerNickName = jsonObject.optString("ownerNickName");
                    String author = jsonObject.optString("author");
                    String headimgURL = jsonObject.optString("headimgURL");
                    String exp_level = jsonObject.optString("exp_level");
                    int groupID = jsonObject.optInt("groupId");
                    int articleId = jsonObject.optInt("articleId");
                    // A non-null realImgUrl array becomes the row's image URL list, in array
                    // order.
                    if (!jsonObject.isNull("realImgUrl"))
                    {
                        JSONArray realImgUrl = jsonObject.optJSONArray("realImgUrl");
                        ArrayList<String> realImgUrlList = new ArrayList<String>();
                        for (int j = 0; j < realImgUrl.length(); j++)
                        {

                            String realImgUrlString = (String) realImgUrl.get(j);
                            realImgUrlList.add(realImgUrlString);
                        }
                        postBean.setRealImgUrls(realImgUrlList);

                    }
                    postBean.setExp_level(exp_level);
                    postBean.setContent(textString);
                    postBean.setHeadImg(headimgURL);
                    postBean.setPoster(author);
                    postBean.setTime(posttime);
                    postBean.setNickName(ownerNickName);
                    postBean.setTitle(title);
                    postBean.setGroupId(groupID);
                    postBean.setArticleId(articleId);
                    postBean.setIsfav(isfav);
                    postBean.setFavId(favId);
                    postBean.setBoardsName(boardsName);
                    // Joins reply and read counts with a slash: "12" and "340" give "12/340".
                    postBean.setReplyAndReadNum(replyNum + "/" + read_num);
                    postBean.setReadNum(read_num);
                    postBean.setReplyNum(replyNum);
                    postBean.setBoardId(boardID);
                    postBean.setBoardsNameEn(boardsEngName);
                    Log.e("loadPostContent", "postBean[" + i + "]-->" + postBean.toString());
                    postBeans.add(postBean);
                }

            } else
            {
                // A result other than "1" is reported as LOAD_DATE_FAILED. The handler shows
                // failedDesc and closes the screen.
                String failedDesc = result.optString("failedDesc");
                Message msg = new Message();
                msg.obj = failedDesc;
                msg.what = LOAD_DATE_FAILED;
                handler.sendMessage(msg);
            }
        } catch (Exception e)
        {
            Log.e("exception", "ex:" + e.getMessage());
        } catch (WSError e)
        {
            e.printStackTrace();
        }
        return postBeans;
    }

    /**
     * 获取楼主发的文章
     *
     * @param boardId  板块ID
     * @param groupId  文章ID
     * @param startPos 从第几个数据开始获取，int（类型）
     * @param pagesize 每页的记录数，int（类型）
     */
    public List<PostBean> loadLandlordPostContent(int boardId, int groupId, int startPos,
                                                  int pagesize)
    {
        List<PostBean> postBeans = new ArrayList<PostBean>();
        try
        {

            JSONObject result = lc.requestOnlyLandlord(boardId, groupId,
                    startPos, pagesize, 1);
            Log.e("loadLandlordPostContent", "result--->" + result.toString());
            JSONObject oArticle = result.getJSONObject("oArticle");
            int boardID = oArticle.getInt("boardID");
            String isfav = oArticle.getString("isfav");
            String favId = oArticle.getString("favId");
            String boardsName = oArticle.getString("BoardsName");
            boardsEngName = oArticle.getString("BoardsEngName");
            String title = oArticle.getString("title");
            String dataString = result.getString("data");
            countRow = result.getString("countRow");
            if (countRow == null)
            {
                countRow = "1";
            }
            JSONArray content = new JSONArray(dataString);
            String replyNum = oArticle.optString("replyNum");
            String read_num = oArticle.optString("read_num");
            for (int i = 0; i < content.length(); i++)
            {
                PostBean postBean = new PostBean();
                JSONObject jsonObject = (JSONObject) content.get(i);

                String textString = jsonObject.optString("content");
                String posttime = jsonObject.optString("posttime");
                String ownerNickName = jsonObject.optString("ownerNickName");
                String author = jsonObject.optString("author");
                String headimgURL = jsonObject.optString("headimgURL");
                String exp_level = jsonObject.optString("exp_level");
                int groupID = jsonObject.optInt("groupId");
                int articleId = jsonObject.optInt("articleId");
                if (!jsonObject.isNull("realImgUrl"))
                {
                    JSONArray realImgUrl = jsonObject.optJSONArray("realImgUrl");
                    ArrayList<String> realImgUrlList = new ArrayList<String>();
                    for (int j = 0; j < realImgUrl.length(); j++)
                    {

                        String realImgUrlString = (String) realImgUrl.get(j);
                        realImgUrlList.add(realImgUrlString);
                    }
                    postBean.setRealImgUrls(realImgUrlList);

                }
                postBean.setExp_level(exp_level);
                postBean.setContent(textString);
                postBean.setHeadImg(headimgURL);
                postBean.setPoster(author);
                postBean.setTime(posttime);
                postBean.setNickName(ownerNickName);
                postBean.setTitle(title);
                postBean.setGroupId(groupID);
                postBean.setArticleId(articleId);
                postBean.setIsfav(isfav);
                postBean.setFavId(favId);
                postBean.setBoardsName(boardsName);
                postBean.setReplyAndReadNum(replyNum + "/" + read_num);
                postBean.setReadNum(read_num);
                postBean.setReplyNum(replyNum);
                postBean.setBoardId(boardID);
                postBean.setBoardsNameEn(boardsEngName);
                Log.e("loadPostContent", "postBean[" + i + "]-->" + postBean.toString());
                postBeans.add(postBean);
            }
        } catch (Exception e)
        {
            Log.e("exception", "ex:" + e.getMessage());
        } catch (WSError e)
        {
            e.printStackTrace();
        }
        return postBeans;
    }

    /**
     * 上拉加载监听
     */
    @Override
    public void onLoadMore()
    {
        Log.e("startpos", "startpos:" + startPos + "  currentPage:" + currentPage);
        if (hasNextPg())
        {
            noMoreData = false;
            startPos = currentPage * 20 + 1;
            currentPage++;
            // 刷新页码
            postContentAdapter.setPageIndex(currentPage);
            refreshData(startPos);

            postContentAdapter.notifyDataSetChanged();
        } else
        {
            mXListView.addFootViewEnd();
            Toast.makeText(PostContentActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Required by PullListView.OnScrollEndListener; nothing is done at the end of a scroll.
     */
    @Override
    public void onScrollEnd()
    {
    }

    /**
     * A new window is made on every tap and shown under the more button, 13 pixels to the right.
     */
    private void initMorePopupWindow()
    {
        morePopupWindow = new MorePopupWindow(this, datas);
        if (morePopupWindow != null && !morePopupWindow.isShowing())
        {
            morePopupWindow.showAsDropDown(iv_more, 13, 0);
        }

    }

    /**
     * Drop-down menu with collect, share and report entries. Its star icon matches isFav when
     * built and changes later through changeCollectImg. Its datas field holds the list passed in
     * at construction.
     */
    class MorePopupWindow extends PopupWindow
    {
        private View mConvertView;
        private int mWidth;
        private int mHeight;
        private ImageView img_collect_star;
        private List<PostBean> datas;

        public MorePopupWindow(Context context, List<PostBean> datas)
        {
            this.datas = datas;
            calWidthAndHeight(context);

            // 设置宽高
            calWidthAndHeight(context);
            mConvertView = LayoutInflater.from(context).inflate(
                    R.layout.popupwindow_more, null);
            setContentView(mConvertView);
            setWidth(mWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            // 设置背景，使点击外部可关闭弹出窗
            setBackgroundDrawable(new BitmapDrawable());
            // A touch outside the window dismisses it and is consumed; every other touch passes
            // through.
            setTouchInterceptor(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean z = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    {
                        // 点击弹出窗之外则销毁弹出窗
                        dismiss();
                        z = true;
                    }
                    return z;
                }
            });
            initViews(context);
        }

        // 更换收藏按钮
        public void changeCollectImg(int id)
        {
            Log.e("favorite", "id-->" + id);
            img_collect_star.setBackgroundResource(id);
        }

        public void test()
        {
        }

        // 初始化宽高
        private void calWidthAndHeight(Context context)
        {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int screenWidth = outMetrics.widthPixels;
            mWidth = screenWidth / 3;
            mHeight = (int) (outMetrics.heightPixels * 0.7);
        }

        private void initViews(Context context)
        {
            LinearLayout ll_collect = (LinearLayout) mConvertView.findViewById(R.id.ll_collect);
            LinearLayout ll_share = (LinearLayout) mConvertView.findViewById(R.id.ll_share);
            LinearLayout ll_report = (LinearLayout) mConvertView.findViewById(R.id.ll_report);
            this.img_collect_star = (ImageView) mConvertView.findViewById(R.id.img_collect_star);

            // Collect and share run the activity's own actions and then close the popup.
            ll_collect.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    collect();
                    dismiss();

                }
            });
            ll_share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showShare();
                    dismiss();
                }
            });
            ll_report.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            // 根据收藏情况来设置按钮图标
            if (isFav)
            {
                img_collect_star.setBackgroundResource(R.drawable.collected);
            } else
            {
                img_collect_star.setBackgroundResource(R.drawable.uncollect);
            }
        }
    }

    /**
     * 收藏操作线程
     */
    class FavoriteRunnable implements Runnable
    {
        String favType;
        String favTitle;
        String favDesc;

        public FavoriteRunnable(String favType, String favTitle, String favDesc)
        {
            this.favType = favType;
            this.favTitle = favTitle;
            this.favDesc = favDesc;
        }

        @Override
        public void run()
        {
            Bundle bundle = datasFactory.favorite(favType, boardId,
                    articleId, favTitle, favDesc);
            Message msg = new Message();
            msg.what = FAVORITE_ARTICLE;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    /**
     * 取消收藏操作的线程
     */
    public class DeleteFavoriteRunnable implements Runnable
    {
        String favId;
        String favType;

        public DeleteFavoriteRunnable(String favType, String favId)
        {
            this.favId = favId;
            this.favType = favType;
        }

        @Override
        public void run()
        {
            result = datasFactory.deleteFavorite(favType, favId);
            Message msg = new Message();
            msg.what = FAVORITE_ARTICLE_CANCEL;
            msg.arg1 = Integer.valueOf(result);
            handler.sendMessage(msg);
        }

    }

    /**
     * Handler.Callback method: code -1 shows the share-error toast. It returns false for every
     * code.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case -1:
                Toast toast4 = Toast.makeText(PostContentActivity.this, "分享错误！", Toast.LENGTH_LONG);
                toast4.show();
                break;
            default:
                break;
        }
        return false;
    }

    /*
     * 调用系统分享
     */
    private void showShare()
    {
        String titleStr = bundle.getString("title");
        String description = titleStr + " " + (StaticString.BASE_URL + "/wap/news/news.php?boardid=" + boardId + "&articleid=") + articleId + " (分享自未名论坛Android版) ";
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 系统默认text只接收纯文本传递
        intent.setType("text/plain");
        // 调用系统分享时的标题
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // 调用系统分享时的文字描述
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "选择以下方式分享给好友"));
    }

    /**
     * Values must stay distinct from one another and from the codes declared above, because the
     * handler tells messages apart by this number alone.
     */
    private static final int GET_SINGLE_ARTICLE_SUCCESS = 4;
    private static final int LOAD_CLUB_DETAIL = 5;
    private static final int LOAD_CLUB_DETAIL_SUCCESS = 6;
    private static final int LOAD_CLUB_DETAIL_FAIL = 7;
    private static final int CHECK_MEMBER_SUCESS = 8;
    private static final int APPLY_FOR_CLUB_SUCESS = 9;
    private static final int JOIN_CLUB_SUCCESS = 10;
    private static final int APPLY_OR_JOIN_CLUB_FAIL = 11;

    private static final int REFRESH_DATA_SUCCESS = 1;
    private static final int DELETE_SUCCESS = 0;
    private static final int FAVORITE_ARTICLE = 2;
    private static final int FAVORITE_ARTICLE_CANCEL = 3;

    /**
     * Built with no looper argument during construction on the main thread, so handleMessage runs
     * on the main thread; the worker threads send their results here.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // If the deleted post was the thread starter, back() closes the screen. Otherwise
                // the list is emptied and reloaded from page 1.
                case DELETE_SUCCESS:
                {
                    tipsFactory.dismissLoadingDialog();
                    Bundle resultBundle = (Bundle) msg.obj;
                    deletesuccess = resultBundle.getString("resultCode");
                    if (resultBundle.getString("resultCode").equals("1"))
                    {
                        Toast.makeText(PostContentActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                        if (resultBundle.containsKey("louzhu"))
                        {
                            back();
                        } else
                        {
                            noMoreData = false;
                            mXListView.removeFootViewEnd();
                            postContentAdapter.deleteCurrentPosData();
                            datas.clear();
                            startPos = 1;
                            currentPage = 1;
                            postContentAdapter.setPageIndex(currentPage);
                            refreshData(startPos);
                            postContentAdapter.notifyDataSetChanged();
                        }

                    } else
                    {
                        Toast.makeText(PostContentActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case REFRESH_DATA_SUCCESS:
                    // Clearing first makes datas hold only this page, whatever startPos was.
                    datas.clear();
                    loadContent(msg);
                    // The header belongs on page 1 only: it is removed on other pages and the same
                    // view is added back on return.
                    if (currentPage != 1)
                    {
                        mXListView.removeHeaderView(headView);
                        isHeadViewExist = false;
                    } else if (currentPage == 1 && isHeadViewExist == false)
                    {
                        mXListView.addHeaderView(headView);
                        isHeadViewExist = true;
                    }
                    mXListView.setSelection(0);

                    Log.e("currentpage", "loadContent currentpage" + currentPage);
                    // Points startPos at the next page's first row: after page 2 it is 41.
                    startPos = currentPage * 20 + 1;


                    // Total pages here are countRow / 20 rounded up, so 45 rows give 3 pages and 40 give 2.
                    postContentAdapter.setPageCount((Integer.parseInt(countRow) + 19) / 20);
                    // pageCount is matched to the number of wheel labels so the last-page button
                    // and the wheel agree.
                    if (pageCount != contentPageNumList.size())
                        pageCount = contentPageNumList.size();
                    tv_page.setText(postContentAdapter.getPageIndex() + "/" + pageCount + "页");
                    tv_page.setText(postContentAdapter.getPageIndex() + "/" + postContentAdapter.getPageCount() + "页");
                    // onlyReadLandlorditem is assigned in onCreateOptionsMenu, which may run after
                    // the first page has come; the item then keeps its own title, 只看楼主.
                    if (onlyReadLandlorditem != null)
                    {
                        onlyReadLandlorditem.setTitle(isReadOnlyLandlord ? "显示所有" : "只看楼主");
                    }
                    break;
                case FAVORITE_ARTICLE:
                {
                    tipsFactory.dismissLoadingDialog();
                    Bundle b = (Bundle) msg.obj;
                    Log.e("favorite", "b.tostring--->" + b.toString() + "b.tostring.length--->" + b.toString().length());

                    // Result "1" marks the favourite and keeps the returned favId for a later
                    // removal. "100" sends the user to log in. The remaining checks either show
                    // the favourite-error string and open the login screen, or show the server's
                    // resultDesc.
                    if ("1".equals(b.getString("resultCode")))
                    {
                        isFav = true;
                        favId = b.getString("favId");
                        if (morePopupWindow != null)
                        {
                            morePopupWindow.changeCollectImg(R.drawable.collected);
                            Log.e("favorite", "调用更改图标");
                        }
                        Toast.makeText(PostContentActivity.this, "收藏成功！",
                                Toast.LENGTH_SHORT).show();
                    } else if ("100".equals(b.getString("resultCode")))
                    {
                        Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                        i.putExtra("postcontent", 12345);
                        startActivity(i);
                    } else if (b.toString().length() == 10)
                    {
                        Toast.makeText(PostContentActivity.this,
                                getResources().getString(R.string.zmit_favorite_error),
                                Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                        i.putExtra("postcontent", 12345);
                        startActivity(i);
                    } else
                    {
                        Toast.makeText(PostContentActivity.this, b.getString("resultDesc"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case FAVORITE_ARTICLE_CANCEL:
                    tipsFactory.dismissLoadingDialog();
                    cancelfavSuccess = msg.arg1;
                    // arg1 of 1 means removed, 100 means log in again, and any other value shows
                    // the failure toast.
                    if (msg.arg1 == 1)
                    {
                        isFav = false;
                        if (morePopupWindow != null)
                        {
                            morePopupWindow.changeCollectImg(R.drawable.uncollect);
                            Log.e("favorite", "取消收藏调用更改图标");
                        }
                        Toast.makeText(PostContentActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 100)
                    {
                        Intent i1 = new Intent(PostContentActivity.this, LoginActivity.class);
                        i1.putExtra("postcontent", 12345);
                        startActivity(i1);
                    } else
                    {
                        Toast.makeText(PostContentActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_SINGLE_ARTICLE_SUCCESS:
                    loadSingleArticleContent(msg);
                    break;
                case LOAD_CLUB_DETAIL:
                    Log.e("LOAD_HOT_CLUB_DETAIL", "begin");
                    break;
                case LOAD_CLUB_DETAIL_SUCCESS:
                    loading.dismiss();
                    JSONObject club = (JSONObject) msg.obj;
                    joinClubId = club.optString("club_id");
                    joinClubName = club.optString("club_name");
                    joinClubDesc = club.optString("club_description");
                    // Joins only when club_ismember is not "1"; club_joinway then decides which
                    // success message follows.
                    if (!"1".equals(club.optString("club_ismember")))
                        joinClub(joinClubId, joinClubName, joinClubDesc, club.optInt("club_joinway"));
                    break;
                case LOAD_CLUB_DETAIL_FAIL:
                    loading.dismiss();
                    Log.e("msg", "HOT_CLUB_DETAIL_FAIL");
                    Toast.makeText(PostContentActivity.this, "系统错误，无法获取俱乐部数据！", Toast.LENGTH_SHORT).show();
                    break;
                case APPLY_FOR_CLUB_SUCESS:
                    Toast.makeText(PostContentActivity.this, "申请加入俱乐部成功，审核中，请稍后再浏览！", Toast.LENGTH_SHORT).show();
                    break;
                case JOIN_CLUB_SUCCESS:
                    Toast.makeText(PostContentActivity.this, "加入俱乐部成功，正在跳转...", Toast.LENGTH_SHORT).show();
                    break;
                case APPLY_OR_JOIN_CLUB_FAIL:
                    Toast.makeText(PostContentActivity.this, "系统错误，加入俱乐部失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_NET:
                    // 无网络时读取本地缓存的帖子内容
                    Log.e("PostContentActivity", "no net --->bundle.getInt(flag)" + bundle.getInt("flag"));
                    // Only normal threads, flag 1, are shown from the cache. The handler passes a
                    // copy because loadSqlContent clears sqlBbsArticleData before adding the rows.
                    if (bundle.getInt("flag") == 1)
                    {
                        ArrayList<PostBean> list = new ArrayList<PostBean>();
                        list.addAll(sqlBbsArticleData);
                        loadSqlContent(list);
                    }
                    break;
                case LOAD_DATE_FAILED:
                    // Shows the server's failedDesc and closes the screen.
                    String failDesc = (String) msg.obj;
                    Toast.makeText(PostContentActivity.this, failDesc, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case LOAD_BOARD_LIST_SUCCESS:
                    postContentAdapter.setOptions2Items(options2Items);
                    break;
                // Dismisses any loading dialog and reports the failed request.
                case LOAD_HAS_NO_NET:
                    if (isDownfresh)
                    {
                    }
                    tipsFactory.dismissLoadingDialog();
                    Toast.makeText(PostContentActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取网络文章操作的线程
     */
    class GetPostContentRunnable implements Runnable
    {
        int startPos = 1;

        public GetPostContentRunnable(int startPos)
        {
            this.startPos = startPos;
        }

        @Override
        public void run()
        {
            Log.e("intwhat", "result-->" + bundle.getString("boardId"));
            String boardId = bundle.getString("boardId");
            if (boardId != null)
            {
                if (!boardId.equals(""))
                {
                    String groupId = bundle.getString("groupId");

                    List<PostBean> temp = loadPostContent(Integer
                            .parseInt(boardId), Integer.parseInt(groupId), startPos,
                            20);
                    currentPageDatas = temp;
                    // An empty page marks the end of the thread for loadContent's footer.
                    if (temp.size() == 0)
                    {
                        noMoreData = true;
                    }
                    if (loadArticleSuccess)
                    {
                        Message msg = new Message();
                        msg.what = REFRESH_DATA_SUCCESS;
                        msg.obj = temp;
                        handler.sendMessage(msg);
                    }
                } else
                {
                    finish();
                }
            } else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                });
            }

        }
    }

    /**
     * 获取楼主文章操作的线程
     */
    class GetLandlordPostContentRunnable implements Runnable
    {
        int startPos = 1;

        public GetLandlordPostContentRunnable(int startPos)
        {
            this.startPos = startPos;
        }

        @Override
        public void run()
        {
            List<PostBean> temp = loadLandlordPostContent(Integer
                    .parseInt(bundle.getString("boardId")), Integer
                    .parseInt(bundle.getString("groupId")), startPos,
                    20);
            currentPageDatas = temp;
            Log.e("ReadOnlyLandlord", "temp.size()-->" + temp.size());
            if (temp.size() == 0)
            {
                noMoreData = true;
            }
            Message msg = new Message();
            msg.what = REFRESH_DATA_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取单独文章操作的线程
     */
    class GetSinglePostContentRunnable implements Runnable
    {
        @Override
        public void run()
        {
            List<PostBean> temp = datasFactory.loadSinglePostContent(boardId, articleId);
            Message msg = new Message();
            msg.what = GET_SINGLE_ARTICLE_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }

    }

    /**
     * 获取俱乐部文章操作的线程
     */
    class GetClubArticleContentRunnbale implements Runnable
    {
        int startPos;

        public GetClubArticleContentRunnbale(int startPos)
        {
            this.startPos = startPos;
        }

        @Override
        public void run()
        {
            Log.e("pca", "groupid " + bundle.getString("groupId") + " ,  clubName" + bundle.getString("articleId"));
            List<PostBean> temp = loadClubArticleContent(bundle
                    .getString("boardNameEn"), bundle.getString("groupId"),
                    bundle.getString("articleId"), startPos, 20);
            Log.e("pcaDATA", temp.toString());
            currentPageDatas = temp;
            if (temp.size() == 0)
            {
                noMoreData = true;
            }
            Message msg = new Message();
            msg.what = REFRESH_DATA_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }

    }

    /**
     * 获取单独俱乐部文章操作的线程
     */
    class GetSingleClubArticleContentRunnbale implements Runnable
    {
        @Override
        public void run()
        {
            List<PostBean> temp = datasFactory.loadSingleClubArticleContent(boardNameEn, articleId);
            Message msg = new Message();
            msg.what = GET_SINGLE_ARTICLE_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs back() and closes the screen with its results.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds the favourite and delete results to a copy of the intent's extras, returns them with
     * RESULT_OK and closes the screen.
     */
    private void back()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Keys result, result2 and result3 carry the remove-favourite text, the delete resultCode
        // and the remove-favourite code.
        bundle.putString("result", result);
        bundle.putString("result2", deletesuccess);
        bundle.putInt("result3", cancelfavSuccess);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Joins a club on a worker thread and posts the outcome. A joinway of 1 posts the
     * applied-for-review message and 2 posts the joined message. A result other than "1" posts the
     * failure code.
     */
    private void joinClub(final String clubId, final String clubName,
                          final String desc, final int joinway)
    {
        // Compares String references, so the guest dialog shows only when getUserName returns the
        // same object as the literal "guest".
        if (StaticString.appData.getUserName() == "guest")
        {
            showTipDialog(getString(R.string.SC_TIP), getString(R.string.SC_message1));
        } else
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        lc = new LogicProxy();
                        JSONObject result = lc.requestJoinClub(clubId, clubName, desc);
                        if (result.getString("result").equals("1"))
                        {
                            Message msg = new Message();
                            if (joinway == 1)
                                msg.what = APPLY_FOR_CLUB_SUCESS;
                            else if (joinway == 2)
                            {
                                Log.e("joinClub", "joinway=2--->result" + result.toString());
                                msg.what = JOIN_CLUB_SUCCESS;
                            }
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } else
                        {
                            handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                        }

                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    } catch (WSError e)
                    {
                        e.printStackTrace();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Simple dialog whose OK button closes the whole screen.
     */
    private void showTipDialog(String title, String message)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(
                message).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).show();
    }

    /**
     * Toolbar actions: collect, share, and the author-only toggle. The toggle keeps the tapped
     * item so REFRESH_DATA_SUCCESS can switch its title.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            switch (menuItem.getItemId())
            {

                case R.id.menu_collect:
                    collect();
                    break;

                case R.id.menu_share:
                    showShare();
                    break;
                case R.id.menu_only_see_landlord:
                    loadLandlordData();
                    onlyReadLandlorditem = menuItem;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The toolbar's home arrow runs back(), so the caller gets the result extras.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        if (item.getItemId() == android.R.id.home)
        {
            back();
            result = true;
        } else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Single posts get no options menu, so onlyReadLandlorditem stays null for them.
        if (!isSingleArticle)
        {
            getMenuInflater().inflate(R.menu.menu_post_content_activity, menu);
            onlyReadLandlorditem = menu.findItem(R.id.menu_only_see_landlord);
        }
        return true;
    }

    /**
     * Uses reflection to call setOptionalIconsVisible on MenuBuilder so overflow items show icons.
     * If this fails it is logged and the menu shows without icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (menu != null)
        {
            // 通过反射让溢出菜单显示图标
            if (menu.getClass().getSimpleName().equals("MenuBuilder"))
            {
                try
                {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e)
                {
                    Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Wheel adapter that shows the page labels it is given and uses the tempValue view of
     * item_wheel_view_text for the text.
     */
    private class PageNumberAdapter extends AbstractWheelTextAdapter
    {
        ArrayList<String> list;

        protected PageNumberAdapter(Context context, ArrayList<String> list,
                                    int currentItem, int maxsize, int minsize)
        {
            super(context, R.layout.item_wheel_view_text, 0, currentItem,
                    maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount()
        {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            // Concatenation with the empty string turns the label into the CharSequence the base
            // class expects.
            return "" + list.get(index);
        }
    }

    /**
     * Runs on a worker thread and fetches one page of club replies. Unlike the normal loader, each
     * row's title comes from the row itself, and every field is read with getString or getInt. Any
     * missing key or request error ends parsing silently and returns the rows built so far.
     */
    public List<PostBean> loadClubArticleContent(String clubName,
                                                 String groupId, String articleId, int startPos, int pagesize)
    {
        List<PostBean> postBeans = new ArrayList<PostBean>();
        JSONObject result;
        try
        {
            result = lc.requestArticleReplyByClub("", clubName, groupId,
                    articleId, startPos, pagesize, 1);
            JSONObject oArticle = result.getJSONObject("oArticle");
            String BoardsName = oArticle.getString("BoardsName");
            boardsEngName = oArticle.getString("BoardsEngName");
            int boardID = oArticle.getInt("boardID");
            String isfav = oArticle.getString("isfav");
            String favId = oArticle.getString("favId");
            String replyNum = oArticle.getString("replyNum");
            String read_num = oArticle.getString("read_num");
            String dataString = result.getString("data");
            // countRow is set here before the rows are parsed, so it stays set even if a later row
            // fails.
            countRow = result.getString("countRow");
            JSONArray content = new JSONArray(dataString);
            for (int i = 0; i < content.length(); i++)
            {
                PostBean postBean = new PostBean();
                JSONObject jsonObject = (JSONObject) content.get(i);
                String textString = jsonObject.getString("content");
                String posttime = jsonObject.getString("posttime");
                String ownerNickName = jsonObject.getString("ownerNickName");
                String author = jsonObject.getString("author");
                String headimgURL = jsonObject.getString("headimgURL");
                String title = jsonObject.getString("title");
                int groupID = jsonObject.getInt("groupId");
                int articleID = jsonObject.getInt("articleId");

                postBean.setContent(textString);
                postBean.setHeadImg(headimgURL);
                postBean.setPoster(author);
                postBean.setTime(posttime);
                postBean.setNickName(ownerNickName);
                postBean.setTitle(title);
                postBean.setGroupId(groupID);
                postBean.setArticleId(articleID);
                postBean.setIsfav(isfav);
                postBean.setFavId(favId);
                postBean.setBoardsName(BoardsName);
                postBean.setReplyAndReadNum(replyNum + "/" + read_num);
                postBean.setBoardsNameEn(boardsEngName);
                postBean.setBoardId(boardID);
                postBeans.add(postBean);
            }
        } catch (Exception e)
        {

        } catch (WSError e)
        {
            e.printStackTrace();
        }
        return postBeans;
    }
}
