/*
 * Shows the user's history of viewed posts, read from the local table article_content_date, newest
 * row id first. onCreate builds the toolbar and list, then loads every row into a PostBean and
 * sorts the rows into today, yesterday and long-ago buckets measured from the load time.
 * MyAdapterNew shows the full history as one flat list and opens PostContentActivity when a forum
 * or club entry is tapped. MyAdapter is a sectioned variant: its getCount sets the shared
 * timeHasData flags, and its getItem and getView read those flags, so getCount must run first. The
 * toolbar's clear item asks for confirmation, then empties the lists and deletes every row of the
 * table.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;
import com.talmeria.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//最近浏览
public class MyRecentlyViewedActivity extends MBaseActivity {
    private final static String tag = "MyRecentlyViewedActivity";
    /**
     * Holds every loaded row in query order, which is _id descending. MyAdapterNew reads only this
     * list.
     */
    private List<PostBean> datas;
    /**
     * Three buckets that split datas by how many days ago each post was browsed. Together they
     * hold every row of datas exactly once.
     */
    private List<PostBean> todayDatas;
    private List<PostBean> yesterdayDatas;
    private List<PostBean> longtimeDatas;
    private ListView mXlistView;
    private MyAdapterNew mAdapter;
    private DBUtil dbUtil;
    /**
     * Indexed like timeName: 0 is today, 1 is yesterday, 2 is long ago. Filled at the end of
     * refreshDatas.
     */
    private List[] allDatas = new List[3];
    /**
     * Header labels meaning "today", "yesterday" and "long ago". They are spliced into the
     * per-section count text.
     */
    private String[] timeName = {"今天", "昨天", "很久以前"};
    /**
     * Index 0–2 means only one bucket (today, yesterday or long ago) has rows. Index 3 means today
     * plus yesterday, 4 today plus long ago, 5 yesterday plus long ago, and 6 all three.
     */
    private boolean[] timeHasData = new boolean[7];//是否有今天/昨天/很久以前的数据
    /**
     * Labels for content_type 0, 1 and 2: forum, news and club. Any other type value falls outside
     * this array.
     */
    private final static String[] contentTypes = new String[]{"论坛", "新闻",
            "俱乐部"};
    /**
     * Captured once in initData. Bucket boundaries are therefore fixed relative to when the screen
     * was opened, not when a row is drawn.
     */
    private long nowtime;

    /**
     * initView must run before initData, because initData attaches the adapter to the ListView
     * that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedBackGesture(true);
        initView();
        initData();
    }

    private void initView() {
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_recently_viewed);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("最近浏览");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Menu clicks go through this toolbar listener, which routes the clear item to clear().
        mToolbar.setOnMenuItemClickListener(onMenuItemClick);

        mXlistView = (ListView) findViewById(R.id.recently_viewed_list);


    }


    /**
     * Creates the lists before refreshDatas fills them, and builds the adapter only after the data
     * is loaded, so the first layout pass already sees the rows.
     */
    private void initData() {
        dbUtil = AppApplication.getApp().getDBUtil();
        datas = new ArrayList<>();
        todayDatas = new ArrayList<>();
        yesterdayDatas = new ArrayList<>();
        longtimeDatas = new ArrayList<>();
        // The reference time used by every BaseTools.getTime comparison in refreshDatas.
        nowtime = System.currentTimeMillis();
        refreshDatas();
        mAdapter = new MyAdapterNew();
        mXlistView.setAdapter(mAdapter);
    }

    /**
     * Reads the whole history table into datas, then partitions datas into the three day buckets
     * and stores them in allDatas.
     */
    private void refreshDatas() {

        if (datas.size() > 0) {
            datas.clear();
        }

        // Newest insert first, so each bucket keeps the same descending order as datas.
        String sql = "select * from article_content_date order by _id desc;";
        // No selection arguments are passed. The full table is returned.
        Cursor cursor = dbUtil.selectArticle(sql, null);
        Log.e("selectArticleList", "cursor--->" + cursor.getCount());
        while (cursor.moveToNext()) {
            PostBean postBean = new PostBean();
            // Each column is looked up by name, so the mapping does not depend on column order in
            // the table.
            postBean.setBoardId(cursor.getInt(cursor
                    .getColumnIndex("board_id")));
            postBean.setBoardsName(cursor.getString(cursor
                    .getColumnIndex("boards_name")));
            postBean.setBoardsNameEn(cursor.getString(cursor
                    .getColumnIndex("boards_name_en")));
            postBean.setGroupId(cursor.getInt(cursor
                    .getColumnIndex("group_id")));
            postBean.setArticleId(cursor.getInt(cursor
                    .getColumnIndex("article_id")));
            postBean.setPoster(cursor.getString(cursor
                    .getColumnIndex("author")));
            postBean.setTime(cursor.getString(cursor
                    .getColumnIndex("posttime")));
            postBean.setTitle(cursor.getString(cursor
                    .getColumnIndex("title")));
            postBean.setReadNum(cursor.getString(cursor
                    .getColumnIndex("read_num")));
            postBean.setReplyNum(cursor.getString(cursor
                    .getColumnIndex("reply_num")));
            postBean.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            postBean.setIsfav(cursor.getString(cursor
                    .getColumnIndex("isfav")));
            postBean.setFavId(cursor.getString(cursor
                    .getColumnIndex("fav_id")));
            postBean.setSource(cursor.getString(cursor.getColumnIndex
                    ("source")));
            postBean.setBrowsingTime(cursor.getLong(cursor.getColumnIndex
                    ("browsing_time")));
            postBean.setContentType(cursor.getInt(cursor
                    .getColumnIndex("content_type")));
            datas.add(postBean);
        }
        // The cursor is closed once all rows are copied into PostBeans. Nothing after this point
        // reads it.
        cursor.close();
        // A result of 0 goes to today and 1 to yesterday; anything else, including negative
        // values, goes to long ago. For example, results 0, 0, 1, 3 give bucket sizes 2, 1 and 1.
        for (PostBean postBean : datas) {
            //判断是否是当天的
            int timeNum = BaseTools.getTime(nowtime, postBean.getBrowsingTime());
            if (timeNum == 0) {
                todayDatas.add(postBean);
            } else if (timeNum == 1) {
                yesterdayDatas.add(postBean);
            } else {
                longtimeDatas.add(postBean);
            }


        }


        allDatas[0] = todayDatas;
        allDatas[1] = yesterdayDatas;
        allDatas[2] = longtimeDatas;
    }

    /**
     * Formats epoch milliseconds as year-month-day using the device's default time zone. MyAdapter
     * uses it for the viewed-time cell.
     */
    public String changeLongToTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeString = sdf.format(date);
        return timeString;
    }

    //清空
    private void clear() {
        // The positive button is labelled "cancel" and does nothing. The negative button, labelled
        // "confirm", performs the wipe.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定清空？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Wipe order: empty the in-memory lists, hide the list, tell the adapter its data
                // changed, then delete all rows. The null where-clause on the delete matches every
                // row.
                Log.e(tag, "清除浏览记录");
                datas.clear();
                todayDatas.clear();
                yesterdayDatas.clear();
                longtimeDatas.clear();
                mXlistView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                dbUtil.deleteArticle("article_content_date", null, null);
            }
        }).show();

    }

    @Override
    protected void onDestroy() {

        // Resets all seven section flags before the activity is torn down.
        for (int i = 0; i < this.timeHasData.length; i++) {
            this.timeHasData[i] = false;
        }
        super.onDestroy();
    }

    /**
     * Caches the four row TextViews. The view is stored as the row's tag so recycled rows skip
     * repeated lookups.
     */
    class ViewHolder {
        TextView title;//标题
        TextView classification;//分类
        TextView boardName;//板块名称
        TextView viewedTime;//浏览时间
    }

    /**
     * Sectioned adapter. Before each bucket that has rows it inserts one header row that shows
     * that bucket's count.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Fallback bean returned by getPostBean when no flag is set. getView overwrites this field
         * on every call.
         */
        PostBean postBean = new PostBean();

        @Override
        public int getCount() {
            // The first matching branch picks the layout: each non-empty bucket adds its size plus
            // one header. For example, with 5 rows split 3 today and 2 yesterday, branches 0–2
            // fail and branch 3 matches, giving count 3+1+2+1 = 7. An empty datas gives 0.
            int count = 0;
            if (datas.size() != 0) {
                if (todayDatas.size() == datas.size()) {//有今天的数据
                    timeHasData[0] = true;
                    count = todayDatas.size() + 1;
                    Log.e(tag, "timeHasData[0]--->" + timeHasData[0]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if (yesterdayDatas.size() == datas.size()) {
                    timeHasData[1] = true;
                    count = yesterdayDatas.size() + 1;
                    Log.e(tag, "timeHasData[1]--->" + timeHasData[1]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if (longtimeDatas.size() == datas.size()) {
                    timeHasData[2] = true;
                    count = longtimeDatas.size() + 1;
                    Log.e(tag, "timeHasData[2]--->" + timeHasData[2]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if ((todayDatas.size() + yesterdayDatas.size()) == datas.size()) {
                    timeHasData[3] = true;
                    count = todayDatas.size() + 1 + yesterdayDatas.size() + 1;
                    Log.e(tag, "timeHasData[3]--->" + timeHasData[3]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if ((todayDatas.size() + longtimeDatas.size()) == datas.size()) {
                    timeHasData[4] = true;
                    count = todayDatas.size() + 1 + longtimeDatas.size() + 1;
                    Log.e(tag, "timeHasData[4]--->" + timeHasData[4]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if ((yesterdayDatas.size() + longtimeDatas.size()) == datas.size()) {
                    timeHasData[5] = true;
                    count = yesterdayDatas.size() + 1 + longtimeDatas.size() + 1;
                    Log.e(tag, "timeHasData[5]--->" + timeHasData[5]
                            + " , getCount()--->" + (datas.size() + 1));
                } else if ((todayDatas.size() + yesterdayDatas.size() + longtimeDatas.size()) == datas.size()) {
                    timeHasData[6] = true;
                    count = todayDatas.size() + 1 + yesterdayDatas.size() + 1 + longtimeDatas.size() + 1;
                    Log.e(tag, "timeHasData[6]--->" + timeHasData[6]
                            + " , getCount()--->" + (datas.size() + 1));
                }

            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is always a header row, so it maps to null. Other positions are resolved
            // through the section flags.
            return position == 0 ? null : getPostBean(position);
        }

        /**
         * 获取单个列表数据
         */
        private PostBean getOneDayPostBean(int position, List<PostBean> list) {
            // Position 0 is the header, so positions 1..size map to list[position-1]. Out-of-range
            // positions get an empty bean.
            PostBean pB = new PostBean();
            if (position <= list.size() && position > 0) {
                int newpostion = position - 1;
                pB = list.get(newpostion);
            }

            return pB;
        }

        /**
         * 获取两个列表数据
         */
        private PostBean getTwoDayPostBean(int position, List<PostBean> firstList, List<PostBean> secondList) {
            PostBean pB = new PostBean();
            // With a first list of 3 rows: positions 1–3 are first[0..2], position 4 is the second
            // header (null), and position 5 is second[0]. Position 0 falls through and returns the
            // empty bean.
            if (position == firstList.size() + 1) {
                pB = null;
            } else if (position < firstList.size() + 1) {
                if (position > 0) {
                    int newpostion = position - 1;
                    pB = firstList.get(newpostion);
                }
            } else if (position > firstList.size() + 1) {
                int newpostion = position - firstList.size() - 1 - 1;
                pB = secondList.get(newpostion);
            }
            return pB;
        }

        /**
         * 获取三个列表数据
         */
        private PostBean getThreeDayPostBean(int position, List<PostBean> firstList,
                                             List<PostBean> secondList, List<PostBean> thirdList) {
            PostBean pB = new PostBean();
            // Headers sit at 0, f+1 and f+1+s+1. With sizes 3, 2 and 1, the headers are at 0, 4
            // and 7, and position 8 maps to third[8-3-2-3] = third[0].
            if (position == firstList.size() + 1) {
                pB = null;
            } else if (position == (firstList.size() + 1) + secondList.size() + 1) {
                pB = null;
            } else {
                if (position < firstList.size() + 1) {
                    if (position > 0) {
                        int newpostion = position - 1;
                        pB = firstList.get(newpostion);
                    }
                } else if (position > (firstList.size() + 1) && position < ((firstList.size() + 1) + secondList.size() + 1)) {
                    int newpostion = position - firstList.size() - 1 - 1;
                    pB = secondList.get(newpostion);
                } else if (position > (firstList.size() + 1) + secondList.size() + 1) {
                    int newpostion = position - firstList.size() - secondList.size() - 1 - 1 - 1;
                    pB = thirdList.get(newpostion);
                }
            }

            return pB;
        }


        private PostBean getPostBean(int position) {
            PostBean pB;
            // Checks the flags in index order and uses the first one set. That flag picks which
            // bucket lists, and how many, the position is mapped across.
            if (timeHasData[0]) {
                pB = getOneDayPostBean(position, todayDatas);
            } else if (timeHasData[1]) {
                pB = getOneDayPostBean(position, yesterdayDatas);
            } else if (timeHasData[2]) {
                pB = getOneDayPostBean(position, longtimeDatas);
            } else if (timeHasData[3]) {
                pB = getTwoDayPostBean(position, todayDatas, yesterdayDatas);
            } else if (timeHasData[4]) {
                pB = getTwoDayPostBean(position, todayDatas, longtimeDatas);
            } else if (timeHasData[5]) {
                pB = getTwoDayPostBean(position, yesterdayDatas, longtimeDatas);
            } else if (timeHasData[6]) {
                pB = getThreeDayPostBean(position, todayDatas, yesterdayDatas, longtimeDatas);
            } else {
                pB = postBean;
            }
            return pB;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fills a normal row first. Afterwards, if this position is a section header, a new
            // count TextView is returned in place of the row.
            ViewHolder holder = null;
            // A recycled view that is not a RelativeLayout, such as a header TextView, cannot hold
            // a ViewHolder. A fresh row is inflated instead.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                convertView = View.inflate(MyRecentlyViewedActivity.this, R.layout.item_recently_viewed, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.recently_viewed_item_title);
                holder.classification = (TextView) convertView.findViewById(R.id.recently_viewed_item_classification);
                holder.boardName = (TextView) convertView.findViewById(R.id.recently_viewed_item_board_name);
                holder.viewedTime = (TextView) convertView.findViewById(R.id.recently_viewed_item_viewed_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null result, which marks a header position, is replaced by an empty bean so the
            // binding below has values to read.
            postBean = getPostBean(position);
            PostBean pB = new PostBean();
            if (postBean != null) {
                pB = postBean;
            }
            final PostBean pBean = pB;
            Log.e(tag, "getView--->position , " + position + " , pBean--->" + pBean.toString());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("boardId", String.valueOf(pBean.getBoardId()));
                    bundle.putString("groupId", String.valueOf(pBean.getGroupId()));
                    bundle.putString("articleId",
                            String.valueOf(pBean.getArticleId()));
                    bundle.putString("boardName", pBean.getBoardsName());
                    bundle.putString("boardNameEn", pBean.getBoardsNameEn());
                    // Content type 0 (forum) sends flag 1 and type 2 (club) sends flag 2. Type 1
                    // (news) adds no flag.
                    if (pBean.getContentType() == 0) {
                        bundle.putInt("flag", 1);
                    } else if (pBean.getContentType() == 2) {
                        bundle.putInt("flag", 2);
                    }
                    int contentType = pBean.getContentType();
                    i.putExtras(bundle);
                    // Only forum and club entries open PostContentActivity. Tapping any other type
                    // does nothing.
                    if (contentType == 0 || contentType == 2) {
                        i.setClass(MyRecentlyViewedActivity.this, PostContentActivity.class);
                        startActivity(i);
                    }
                }
            });
            holder.title.setText(pBean.getTitle());
            // Both calls index by content type. The label comes from contentTypes and the
            // background from the colour switch.
            holder.classification.setText(getClassificationText(pBean.getContentType()));
            holder.classification.setBackgroundColor(getResources().getColor(getClassificationTextBackColor(pBean.getContentType())));
            holder.boardName.setText(pBean.getBoardsName());
            holder.viewedTime.setText(changeLongToTime(pBean.getBrowsingTime()));

            // The header is built fresh on each call: a centred TextView with red text on a white
            // background.
            TextView readCountTip = new TextView(MyRecentlyViewedActivity.this);
            readCountTip.setBackgroundColor(0xffffffff);
            readCountTip.setTextColor(0xffff0000);
            readCountTip.setGravity(Gravity.CENTER);
            String readCountTipText = "";
            // In the single-bucket cases only position 0 is a header. The loop leaves the text of
            // the last set flag among indexes 0–2.
            if (timeHasData[0] || timeHasData[1] || timeHasData[2]) {
                if (position == 0) {
                    for (int i = 0; i < timeName.length; i++) {
                        if (timeHasData[i]) {
                            readCountTipText = "您" + timeName[i] + "阅读了" + allDatas[i].size() + "条记录";
                        }
                    }
                    readCountTip.setText(readCountTipText);
                    return readCountTip;
                }
            } else if (timeHasData[3]) {
                // Each call passes the bucket indexes (into timeName and allDatas) for the
                // sections that are present, in display order.
                convertView = getTwoDayItemView(position, readCountTip, readCountTipText, 0, 1, convertView);
            } else if (timeHasData[4]) {
                convertView = getTwoDayItemView(position, readCountTip, readCountTipText, 0, 2, convertView);
            } else if (timeHasData[5]) {
                convertView = getTwoDayItemView(position, readCountTip, readCountTipText, 1, 2, convertView);
            } else if (timeHasData[6]) {
                convertView = getThreeDayItemView(position, readCountTip, readCountTipText, 0, 1, 2, convertView);
            }
            return convertView;
        }

        /**
         * 获取两列表页布局
         */
        private View getTwoDayItemView(int position, TextView view, String readCountTipText,
                                       int firstListType, int secondListType, View textView) {
            TextView readCountView = view;
            // Position 0 shows the first section's count. Position first size + 1 shows the second
            // section's count. Any other position keeps the bound row.
            if (position == 0) {
                readCountView.setText("您" + timeName[firstListType] + "阅读了" + allDatas[firstListType].size() + "条记录");
                return readCountView;
            } else if (position == (allDatas[firstListType].size() + 1)) {
                readCountView.setText("您" + timeName[secondListType] + "阅读了" + allDatas[secondListType].size() + "条记录");
                return readCountView;
            } else {
                return textView;
            }
        }

        /**
         * 获取三列表页布局
         */
        private View getThreeDayItemView(int position, TextView view, String readCountTipText,
                                         int firstListType, int secondListType, int thirdListType, View textView) {
            TextView readCountView = view;
            // Header positions follow the same layout as getThreeDayPostBean. With sizes 3, 2 and
            // 1, the headers are at 0, 4 and 7.
            if (position == 0) {
                readCountView.setText("您" + timeName[firstListType] + "阅读了" + allDatas[firstListType].size() + "条记录");
                return readCountView;
            } else if (position == (allDatas[firstListType].size() + 1)) {
                readCountView.setText("您" + timeName[secondListType] + "阅读了" + allDatas[secondListType].size() + "条记录");
                return readCountView;
            } else if (position == (allDatas[firstListType].size() + 1) + (allDatas[secondListType].size() + 1)) {
                readCountView.setText("您" + timeName[thirdListType] + "阅读了" + allDatas[thirdListType].size() + "条记录");
                return readCountView;
            } else {
                return textView;
            }
        }

        private String getClassificationText(int contentType) {
            // Content types 0–2 map to forum, news and club. Any other value throws
            // ArrayIndexOutOfBoundsException.
            return contentTypes[contentType];
        }

        private int getClassificationTextBackColor(int contentType) {
            // Any type other than 0, 1 or 2 leaves the colour id at 0.
            int colorId = 0;
            switch (contentType) {
                case 0:
                    colorId = R.color.main_color;
                    break;
                case 1:
                    colorId = R.color.green;
                    break;
                case 2:
                    colorId = R.color.orange;
                    break;
            }
            return colorId;
        }
    }

    /**
     * The adapter actually attached in initData. It shows one row per datas entry, with no section
     * headers.
     */
    class MyAdapterNew extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            // Guards a null or empty list so the ListView shows no rows.
            if (datas == null || datas.size() == 0) {
                return count;
            } else {
                return datas.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The bean is fetched by position before any view is created or recycled, so the click
            // listener below captures this row's bean.
            final PostBean pBean = datas.get(position);
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                convertView = View.inflate(MyRecentlyViewedActivity.this, R.layout.item_recently_viewed, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.recently_viewed_item_title);
                holder.classification = (TextView) convertView.findViewById(R.id.recently_viewed_item_classification);
                holder.boardName = (TextView) convertView.findViewById(R.id.recently_viewed_item_board_name);
                holder.viewedTime = (TextView) convertView.findViewById(R.id.recently_viewed_item_viewed_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Same launch rules as MyAdapter: forum (type 0) and club (type 2) open the post with
            // flag 1 and flag 2. Type 1 (news) does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("boardId", String.valueOf(pBean.getBoardId()));
                    bundle.putString("groupId", String.valueOf(pBean.getGroupId()));
                    bundle.putString("articleId",
                            String.valueOf(pBean.getArticleId()));
                    bundle.putString("boardName", pBean.getBoardsName());
                    bundle.putString("boardNameEn", pBean.getBoardsNameEn());
                    if (pBean.getContentType() == 0) {
                        bundle.putInt("flag", 1);
                    } else if (pBean.getContentType() == 2) {
                        bundle.putInt("flag", 2);
                    }
                    int contentType = pBean.getContentType();
                    i.putExtras(bundle);
                    if (contentType == 0 || contentType == 2) {
                        i.setClass(MyRecentlyViewedActivity.this, PostContentActivity.class);
                        startActivity(i);
                    }
                }
            });
            holder.title.setText(pBean.getTitle());
            holder.boardName.setText(pBean.getBoardsName());
            // The stored browsing time is in milliseconds. It is divided by 1000 and passed to
            // DateUtil.ToChatTime2 as a string of seconds.
            holder.viewedTime.setText(DateUtil.ToChatTime2(String.valueOf(pBean.getBrowsingTime() / 1000)));
            return convertView;
        }
    }

    /**
     * Supplies the menu that holds the clear item handled by onMenuItemClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_recent_viewed_activity, menu);
        return true;
    }

    /**
     * Routes menu_record_clear to the confirmation dialog in clear(). Other items are ignored.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_record_clear:
                    clear();
                    break;
                default:
                    break;
            }
            // Returns true for every item, so each click is marked as handled.
            return true;
        }
    };
}
