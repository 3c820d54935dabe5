/*
 * Chat settings screen for a single peer, whose id arrives as the "reportedId" extra. On creation
 * it loads that peer's do-not-disturb state into the shared StaticString.no_chat, then wires a
 * toggle that updates the setting, a row that opens the report screen, and a row that clears the
 * chat history after confirmation. A successful clear is reported to the caller through setResult.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.setting.NochatslidButton;
import com.talmeria.model.StaticString;

public class ChatSettingActivity extends MBaseActivity implements View.OnClickListener {

    private NochatslidButton slidButton;
    private RelativeLayout clear;
    /**
     * Result code returned to the launching activity after a successful history clear.
     */
    static final int CLEAR_CHAT_RECORD =11;
    private RelativeLayout report;
    private String reportedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("nochat","oncreate");
        // The peer's id; it keys the do-not-disturb lookup, the toggle update, the report screen
        // and both deletions.
        reportedId=getIntent().getStringExtra("reportedId");
        Log.e("nochat","reportedID"+reportedId);
        //查询当前聊天好友有没有设置免打扰模式
        StaticString.no_chat = ChatSettingDao.queryUser(UserDao.getUser(reportedId));
        Log.e("nochat", "no_chat" + StaticString.no_chat);
        setContentView(R.layout.chat_setting);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("聊天详情");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        slidButton=(NochatslidButton) findViewById(R.id.no_sound_chat);
        report=(RelativeLayout)findViewById(R.id.chat_report);
        report.setOnClickListener(this);
        clear=(RelativeLayout)findViewById(R.id.st_clear);
        clear.setOnClickListener(this);
        // The callback ignores checkState and passes only the peer id, so ChatSettingDao.update
        // alone decides the stored value.
        slidButton.SetOnChangedListener(new NochatslidButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                ChatSettingDao.update(reportedId);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.st_clear:
                dialog();
                break;
            case R.id.chat_report:
                Intent i = new Intent();
                i.putExtra("reportedId",reportedId);
                i.setClass(this, ReportedUserActivity.class);
                startActivity(i);
                break;
        }

    }
    /**
     * Confirmation dialog: the positive button deletes the history, and the negative button only
     * dismisses.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认清除聊天记录吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                    // Deletes the conversation entry keyed by the logged-in user's id and the
                    // peer. deleteAllChat then removes the peer's messages whatever that returned,
                    // and only the first call's boolean decides the toast and the result code.
                    boolean success = ChatUserListDao.deleteChat(AppApplication.getApp().getChatUser().getUser_id(), reportedId);
                    MsgDao.deleteAllChat(reportedId);
                Log.e("msg","success ----->"+success);
                if (success) {
                    Toast.makeText(ChatSettingActivity.this, "清除聊天记录成功", Toast.LENGTH_SHORT).show();
                        // CLEAR_CHAT_RECORD is set only on success, so the caller can tell a cleared
                        // history apart from a plain back press.
                        ChatSettingActivity.this.setResult(CLEAR_CHAT_RECORD);
                } else {
                    Toast.makeText(ChatSettingActivity.this, "清除聊天记录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // show() does not block; the deletion runs later, in the positive button's listener.
        builder.create().show();
    }
}
