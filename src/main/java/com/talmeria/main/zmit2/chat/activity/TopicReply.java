/*
 * Shows the stored activity notices for the current chat user in a plain ListView through
 * TopicAdapter. The notices are read once from ActivityNoticeDao in onCreate, so returning to the
 * screen does not reload them. Each resume sends the shared MSG_NOTICE broadcast with "cancel3".
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.TopicAdapter;
import com.talmeria.main.zmit2.chat.db.ActivityNoticeDao;
import com.talmeria.main.zmit2.chat.entity.Notice;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicReply extends MBaseActivity {

    private ListView plvMyUser;
    private List<Notice> noticeList = new ArrayList<Notice>();
    /**
     * Built with this activity during field initialisation, before onCreate runs.
     */
    private TopicAdapter adapter = new TopicAdapter(TopicReply.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list_topic_reply);
        // Must come first so that plvMyUser is assigned before setAdapter.
        initView();
        // A single read with no refresh. getChatUser() must be non-null when the screen is
        // created.
        noticeList = ActivityNoticeDao.getAllList(AppApplication.getApp().getChatUser().getUser_id());

        adapter.setNoticeList(noticeList);

        plvMyUser.setAdapter(adapter);
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.topic_reply_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        plvMyUser = (ListView) findViewById(R.id.plvMyFriend);

    }
    @Override
    protected void onResume() {
        // Sent on every resume, before super.onResume, even though the list itself is not reread.
        Intent intentNotice = new Intent("com.talmeria.forum.MSG_NOTICE");
        intentNotice.putExtra("cancel", "cancel3");
        AppApplication.getApp().sendBroadcast(intentNotice);
        super.onResume();
    }
}
