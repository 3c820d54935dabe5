/*
 * Lists the posts of the user named in the "userName" extra, under a toolbar titled with that
 * name. The rows come from NewMyArticleActivity.articles, the same source used for the current
 * user's own posts, and are bound to the pull list through SimpleListActivity.fill.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.home.NewMyArticleActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.LogicProxy;

/**
 * 朋友最新动向
 */
public class FriendRecentActionActivity extends MBaseActivity implements View.OnClickListener{

    private PullListView plv_listview;
	private LogicProxy lc;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView reads userId for both the toolbar
        // title and the list query.
        initData();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_friendrecentaction);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(userId);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this,whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        plv_listview=(PullListView)findViewById(R.id.plv_listview);
        // The list is filled only after the layout is set and plv_listview is found, since fill
        // binds rows to that view.
        refreshDatas();
    }

    private void initData() {
		lc = new LogicProxy();
        Intent intent = getIntent();
        userId=intent.getStringExtra("userName");
    }

    /** Lists the user's posts, as my articles does; a row opens the thread. */
    private void refreshDatas() {
        SimpleListActivity.fill(plv_listview, null, NewMyArticleActivity.articles(this, userId), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
