/*
 * Lets the user report a forum or club article. It shows the article's details from the launching
 * intent's extras, takes a reason from a list dialog or from free text, and sends the report on a
 * background thread. The chosen reason lives in the description field, which both dialog callbacks
 * write and the worker reads; submitting is refused while it is null. The worker calls
 * LogicProxy.requestSendReport and posts the outcome to a main-thread Handler, which shows a
 * success or failure toast.
 */
package com.talmeria.main.zmit2.commom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;

import org.json.JSONObject;

/**
 * 举报界面
 */

public class ReportActivity extends MBaseActivity implements View.OnClickListener {

    private TextView tv_commit;
    private TextView article_type;
    private TextView article_board;
    private TextView article_title;
    private TextView article_author;
    private TextView et_other_reason;
    private RelativeLayout rl_explain;
    /**
     * Replaced by a new LogicProxy on every submission.
     */
    private LogicProxy lc;
    private RelativeLayout rlDescription;
    private Bundle bundle;
    private String boardId;
    private String title;
    private String type;
    private String description;
    private String articleId;
    private Toolbar mToolbar;


    /**
     * Built without a Looper while the activity is constructed on the main thread, so messages are
     * handled on the UI thread. what 0 means success; what 1 means failure, with a String reason
     * in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String exception_desc = (String) msg.obj;
                    Toast.makeText(ReportActivity.this, "举报失败," + exception_desc, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        initData();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("举报");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        tv_commit = (TextView) findViewById(R.id.commit);
        article_type = (TextView) findViewById(R.id.article_type);
        article_board = (TextView) findViewById(R.id.article_board);
        article_title = (TextView) findViewById(R.id.article_title);
        article_author = (TextView) findViewById(R.id.article_author);
        rl_explain = (RelativeLayout) findViewById(R.id.id_rl_explain);
        et_other_reason = (TextView) findViewById(R.id.other_reason);
        rlDescription = (RelativeLayout) findViewById(R.id.description);
        tv_commit.setOnClickListener(this);
        rl_explain.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The intent must carry extras, and every later getString call reads from them.
        bundle = getIntent().getExtras();
        boardId = bundle.getString("boardId");
        String boardName = bundle.getString("boardName");
        String author = bundle.getString("author");
        title = bundle.getString("title");
        articleId = bundle.getString("articleId");
        // contentFlag is turned into a String, so 2 becomes "2". getInt returns 0 for a missing
        // key, and "0" matches neither branch, leaving article_type as the layout set it.
        type = bundle.getInt("contentFlag") + "";

        if (type.equals("1")) {

            article_type.setText("论坛文章");
        } else if (type.equals("2")) {
            article_type.setText("俱乐部文章");

        }
        article_board.setText(boardName);
        article_title.setText(title);
        article_author.setText(author);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                commitReport();
                break;
            case R.id.id_rl_explain:
                new MaterialDialog.Builder(this)
                        .items(R.array.report_type)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Indices 0 to 3 use the selected item's text as the reason; index
                                // 4 opens free-text entry instead.
                                switch (which) {
                                    case 0:
                                        description = text.toString();
                                        et_other_reason.setText(description);
                                        rlDescription.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        description = text.toString();
                                        et_other_reason.setText(description);
                                        rlDescription.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        description = text.toString();
                                        et_other_reason.setText(description);
                                        rlDescription.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        description = text.toString();
                                        et_other_reason.setText(description);
                                        rlDescription.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        showInputDialog();
                                        break;
                                }

                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * 输入框
     */
    private void showInputDialog() {
        // inputRange caps the text at 30 characters, and allowEmptyInput false keeps confirm
        // disabled while the field is empty, so this path sets description only to non-empty text.
        new MaterialDialog.Builder(this)
                .title(R.string.other_reason_title)
                .content(R.string.other_reason_content)
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .inputRange(0, 30)
                .positiveText(R.string.commit)
                .input(R.string.input_hint, R.string.input_hint, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        description = input.toString();
                        et_other_reason.setText(description);
                        rlDescription.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    /**
     * 提交举报
     */
    private void commitReport() {
        // Once a reason is chosen it stays set, so each tap after that starts its own thread and
        // request.
        if (description == null) {
            Toast.makeText(this, "请选择举报原因", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new ReportRunnable()).start();
        }
    }

    class ReportRunnable implements Runnable {

        /**
         * Runs on a worker thread and reads the activity's fields at the moment it executes, so a
         * reason changed after the tap is what gets sent.
         */
        @Override
        public void run() {
            JSONObject resultJsonObject = null;
            try {
                lc = new LogicProxy();
                Log.e("ReportActivity", "description-->" + description + "title-->" + title + "type-->" + type + "boardID-->" + boardId + "articleId" + articleId);
                resultJsonObject = lc.requestSendReport(description, title, type, boardId, articleId);

            } catch (WSError wsError) {
                wsError.printStackTrace();
            }
            // Success requires the "result" field to be the string "1". optString yields an empty
            // string for a missing key, so a response without that field counts as a failure.
            if (resultJsonObject != null && resultJsonObject.optString("result").equals("1")) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                // 请求失败时没有返回结果
                String exception_desc = resultJsonObject != null ? resultJsonObject.optString("exception_desc") : "";
                Message msg = new Message();
                msg.what = 1;
                msg.obj = exception_desc;
                handler.sendMessage(msg);
            }

        }
    }
}
