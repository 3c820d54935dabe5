/*
 * Loads a pull-to-refresh list of hot topics from the network, falls back to a cached copy in the
 * article_list table when offline, and rewrites the cache after each non-empty fetch. Each load
 * ends in handler: the worker thread started by refreshData stores its result in data and sends
 * GET_DATA_SUCCESS, while the offline branch fills sqlTopicsListData from the database first and
 * then sends NO_NET. Rows are tagged with REQTYPE_TOPICS_LIST, which differs from the article
 * fragment's type, so the two share the table without overwriting each other. A resumed view
 * reloads at most once per thirty minutes after its first load.
 */
package com.talmeria.forumChina.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class HotTopicFragment extends Fragment implements PullListView.OnRefreshListener {
    /**
     * GET_DATA_SUCCESS is sent after a network fetch and NO_NET after the cache is read; handler
     * switches on them.
     */
    private static final int GET_DATA_SUCCESS = 0;
    private static final int NO_NET = 12;
    /**
     * Tags this fragment's cached rows; every delete, insert and select here filters on it.
     */
    private static final String REQTYPE_TOPICS_LIST = "1201";
    private PullListView listView;
    private DatasFactory aPIFactory;
    private DBUtil aPIFactory_db;
    private List<ArticleBean> data;
    private List<ArticleBean> sqlTopicsListData;
    private HotTopicAdapter adapter;
    private View view;
    private Thread getHotRecommendedThread = null;
    /**
     * True while a pull or timed reload waits for data; the next loader stops the refresh
     * animation and clears it.
     */
    private boolean isRefresh = false;
    /**
     * Next order_id to write; reset only by onRefresh, so a timed reload continues numbering from
     * where the last fetch stopped.
     */
    private int topicsListOrderId = 0;
    private TipsFactory tipsFactory;
    private long loadAgainTime;
    /**
     * Starts false for each new view so its first onResume always loads; set true after every
     * resume.
     */
    private boolean loadAgain;
    private long nowTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aPIFactory = DatasFactory.getInstance();
        aPIFactory_db = AppApplication.getApp().getDBUtil();
        tipsFactory = TipsFactory.getInstance();
        sqlTopicsListData = new ArrayList<ArticleBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.hot_listview, null);
        listView = (PullListView) view.findViewById(R.id.hot_listview);
        listView.setOnRefreshListener(this);
        // Dismissed by loadHotDatas or loadSqlHotDatas once a list is shown.
        tipsFactory.showLoadingDialog(getActivity());
        loadAgainTime = System.currentTimeMillis();
        // A new view has no list yet, so the next resume loads one.
        loadAgain = false;
        return view;
    }

    public void onResume() {
        super.onResume();
        if (loadAgain) {
            nowTime = System.currentTimeMillis();
            // Reloads only when more than 1,800,000 ms (thirty minutes) have passed; e.g. a resume
            // after 10 minutes leaves the list as it is.
            if (nowTime - loadAgainTime > 30 * 60 * 1000) {
                isRefresh = true;
                // Puts the list into its refreshing state; isRefresh ensures the loader calls
                // onRefreshComplete afterwards.
                listView.loading();
                refreshData();
                loadAgainTime = nowTime;
            }
        } else {
            refreshData();
        }
        loadAgain = true;
    }

    /**
     * Every path ends with a message to handler, so the views change only there.
     */
    public void refreshData() {
        if (!StaticString.isNetworkConnected(getActivity())) {
            Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Fills sqlTopicsListData synchronously so it is ready when NO_NET is handled.
            selectArticleList(REQTYPE_TOPICS_LIST);
            handler.sendEmptyMessage(NO_NET);
        } else {
            getHotRecommendedThread = new Thread(new getHotRecommendedRunnable());
            getHotRecommendedThread.start();
        }
    }

    class getHotRecommendedRunnable implements Runnable {
        public void run() {
            // The result is stored before the message is sent, so loadHotDatas reads this fetch.
            data = aPIFactory.loadHotArticles("0102");
            Message msg = new Message();
            msg.what = GET_DATA_SUCCESS;
            handler.sendMessage(msg);
        }
    }

    /**
     * Bound to the looper of the thread constructing the fragment, so the worker thread's results
     * reach the views on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    loadHotDatas();
                    break;

                case NO_NET:
                    // Passes a copy so that clearing sqlTopicsListData on a later offline load
                    // does not change the shown list.
                    ArrayList<ArticleBean> temp = new ArrayList<ArticleBean>();
                    temp.addAll(sqlTopicsListData);
                    loadSqlHotDatas(temp);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores data in the cache only when it is non-empty, then shows data even if empty.
     */
    private void loadHotDatas() {
        if (isRefresh) {
            listView.onRefreshComplete();
            isRefresh = false;
        }
        if (data.size() != 0) {
            // Clearing this type's old rows first means the table holds just the newest fetch for
            // it.
            aPIFactory_db.deleteArticle("article_list", "req_type = ?",
                    new String[]{REQTYPE_TOPICS_LIST});
            for (int i = 0; i < data.size(); i++) {
                ArticleBean articleBean = data.get(i);
                insertArticleList(articleBean, REQTYPE_TOPICS_LIST);
            }
        }
        // Either way a fresh adapter replaces the old one.
        if (adapter == null) {
            adapter = new HotTopicAdapter(getActivity(), data);
            listView.setAdapter(adapter);
        } else {
            adapter = new HotTopicAdapter(getActivity(), data);
            listView.setAdapter(adapter);
        }
        tipsFactory.dismissLoadingDialog();
    }

    /**
     * Order ids from a reset counter come out 0, 2, 4 because the counter rises before use (unless
     * 0) and again after the insert; sorting by order_id still returns the fetched order.
     */
    private void insertArticleList(ArticleBean articleBean, String reqType) {
        int orderId = 0;
        if (REQTYPE_TOPICS_LIST.equals(reqType)) {
            if (topicsListOrderId != 0) {
                topicsListOrderId++;
            }
            orderId = topicsListOrderId;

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
        ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
        // Comma-joined picture entries, e.g. [x, y, z] gives "x,y,z"; no pictures give an empty
        // string.
        String imgListString = "";
        for (int i = 0; i < imgList.size(); i++) {
            if (i != imgList.size() - 1) {
                imgListString += imgList.get(i) + ",";
            } else {
                imgListString += imgList.get(i);
            }
        }
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("req_type", reqType);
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
        aPIFactory_db.insertArticleList(values);
        if (REQTYPE_TOPICS_LIST.equals(reqType)) {
            topicsListOrderId++;
        }
    }

    private void loadSqlHotDatas(ArrayList<ArticleBean> topics) {
        if (isRefresh) {
            listView.onRefreshComplete();
            isRefresh = false;
        }
        adapter = new HotTopicAdapter(getActivity(), topics);
        listView.setAdapter(adapter);
        tipsFactory.dismissLoadingDialog();
    }

    /**
     * Replaces sqlTopicsListData with beans built from this type's cached rows in order_id order.
     */
    private void selectArticleList(String reqType) {
        if (REQTYPE_TOPICS_LIST.equals(reqType)) {
            if (sqlTopicsListData.size() > 0) {
                sqlTopicsListData.clear();
            }
        }
        String sql = "select * from article_list where req_type = ? order by order_id;";

        Cursor cursor = aPIFactory_db.selectArticle(sql,
                new String[]{reqType});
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
            // Builds "replies/reads" text, e.g. 3 and 40 give "3/40".
            articleBean
                    .setReplyAndReading(cursor.getString(
                            cursor.getColumnIndex("reply_num"))
                            + "/"
                            + cursor.getString(cursor.getColumnIndex("read_num")));
            articleBean.setPicNum(cursor.getInt(cursor
                    .getColumnIndex("img_num")));

            String[] imgListArray;
            ArrayList<String> imgList = new ArrayList<String>();
            // A non-empty string is split on commas back into the picture list; an empty one
            // leaves it empty.
            if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
                    .length() > 0) {
                cursor.getString(cursor.getColumnIndex("img_list")).toString();
                imgListArray = cursor
                        .getString(cursor.getColumnIndex("img_list")).toString()
                        .split(",");
                for (int i = 0; i < imgListArray.length; i++) {
                    imgList.add(imgListArray[i]);
                }
            }

            articleBean.setPicList(imgList);

            if (REQTYPE_TOPICS_LIST.equals(reqType)) {
                sqlTopicsListData.add(articleBean);
            }
        }
        cursor.close();
    }

    /**
     * Pull gesture: the reset makes order ids of this fetch begin at 0.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        topicsListOrderId = 0;
        refreshData();
    }
}
