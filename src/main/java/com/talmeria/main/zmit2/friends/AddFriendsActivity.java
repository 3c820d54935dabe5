/*
 * Shows the add-friend screen with the current user's name from StaticString.user_name, or a
 * not-found notice when that name is empty. Tapping the search entry opens SearchFriendsActivity.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.StaticString;

/**
 * 添加新好友
 */
public class AddFriendsActivity extends MBaseActivity implements
        View.OnClickListener {

    private TextView tv_search, tv_username;
    private String username;
    private SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into tv_username, which stays null
        // until the layout is set and the view is found.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_addfriends);
        //设置Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("添加好友");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up-arrow drawable id comes from the base class's whiteOrBlueback().
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_username = (TextView) findViewById(R.id.tv_username);
    }

    private void initData() {
        setNeedBackGesture(true);
        username = StaticString.user_name;
        // StaticString.user_name must not be null here, since equals is called on it; an empty
        // string shows the not-found text instead.
        if (!username.equals("")) {
            tv_username.setText("我的用户名:" + username);
        } else {
            tv_username.setText("未获取到当前用户名");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                Intent i = new Intent();
                i.setClass(AddFriendsActivity.this,
                        SearchFriendsActivity.class);
                // Tags the search request with flag 1 for SearchFriendsActivity to read.
                i.putExtra("flag", 1);
                startActivity(i);
                break;

            default:
                break;
        }
    }
}
